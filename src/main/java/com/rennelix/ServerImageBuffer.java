/*
 * Server-side store that rebuilds an image sent as numbered chunks, with one pending transfer per
 * block position keyed by BlockPos.asLong. A transfer begins with startReceive and fills through
 * addChunk. It ends with finishReceive, which joins the chunks in index order, passes the bytes to
 * ShieldImagePackets.decompress and removes the entry. getWidth and getHeight read that same
 * entry, so they return 0 once finishReceive has run. Concurrent maps and an atomic counter allow
 * chunks to arrive from more than one thread.
 */
package com.rennelix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;

/**
 * 服务端图片分块接收缓冲
 */
public class ServerImageBuffer {
    private static final Map<Long, ReceiveState> buffers = new ConcurrentHashMap<>();

    private static class ReceiveState {
        int width, height;
        int totalChunks;
        final Map<Integer, byte[]> chunks = new ConcurrentHashMap<>();
        final AtomicInteger received = new AtomicInteger();

        ReceiveState(int width, int height, int totalChunks) {
            this.width = width;
            this.height = height;
            this.totalChunks = totalChunks;
        }
    }

    public static void startReceive(BlockPos pos, int width, int height, int totalChunks) {
        long key = posKey(pos);
        // Replaces any transfer already pending for the position, dropping its chunks.
        buffers.put(key, new ReceiveState(width, height, totalChunks));
    }

    public static void addChunk(BlockPos pos, int index, byte[] data) {
        long key = posKey(pos);
        ReceiveState state = buffers.get(key);
        // Chunks with no pending transfer, with null data, or with an index outside
        // 0..totalChunks-1 are dropped without notice.
        if (state != null && data != null && index >= 0 && index < state.totalChunks) {
            // A repeated index keeps the first data and is not counted again, so received equals
            // the number of distinct indices.
            if (state.chunks.putIfAbsent(index, data) == null) {
                state.received.incrementAndGet();
            }
        }
    }

    /** 完成接收，返回解压后的原始图片数据（或 null） */
    public static byte[] finishReceive(BlockPos pos) {
        long key = posKey(pos);
        ReceiveState state = buffers.get(key);
        // An unknown or incomplete transfer is discarded entirely, so a retry has to call
        // startReceive again.
        if (state == null || state.received.get() < state.totalChunks) {
            buffers.remove(key);
            return null;
        }

        // 合并
        long totalLen = 0;
        for (int i = 0; i < state.totalChunks; i++) {
            byte[] chunk = state.chunks.get(i);
            if (chunk != null) totalLen += chunk.length;
        }
        // Lengths are summed as a long so the cap is checked before allocating. Chunks of 1000,
        // 1000 and 500 bytes give a 2500-byte array filled at offsets 0, 1000 and 2000.
        if (totalLen > Integer.MAX_VALUE - 8) {
            buffers.remove(key);
            return null;
        }
        byte[] compressed = new byte[(int) totalLen];
        int offset = 0;
        for (int i = 0; i < state.totalChunks; i++) {
            byte[] chunk = state.chunks.get(i);
            if (chunk != null) {
                System.arraycopy(chunk, 0, compressed, offset, chunk.length);
                offset += chunk.length;
            }
        }

        buffers.remove(key);
        // 解压
        return ShieldImagePackets.decompress(compressed);
    }

    public static int getWidth(BlockPos pos) {
        ReceiveState state = buffers.get(posKey(pos));
        return state != null ? state.width : 0;
    }

    public static int getHeight(BlockPos pos) {
        ReceiveState state = buffers.get(posKey(pos));
        return state != null ? state.height : 0;
    }

    private static long posKey(BlockPos pos) {
        return pos.asLong();
    }
}
