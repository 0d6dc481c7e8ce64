/*
 * Collects an image's compressed bytes that arrive as indexed chunks, with one pending receive for
 * each block position. startReceive opens a fresh State for a position, or drops it when the chunk
 * count is negative. addChunk stores each in-range chunk and counts distinct indices.
 * finishReceive always removes the State. Only when every index has arrived does it join the
 * chunks in index order and pass them to ShieldImagePackets.decompress.
 */
package com.rennelix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/** Client-side receive buffer for chunked image data */
public class ClientImageBuffer {
    /**
     * Keyed by BlockPos.asLong(), so a second startReceive for the same position replaces any
     * half-filled State.
     */
    private static final Map<Long, State> buffers = new ConcurrentHashMap<>();

    private static class State {
        int width, height, totalChunks;
        final Map<Integer, byte[]> chunks = new ConcurrentHashMap<>();
        int received;

        State(int w, int h, int tc) {
            width = w; height = h; totalChunks = tc;
            received = 0;
        }
    }

    /** Start receiving image for a position */
    public static void startReceive(BlockPos pos, int w, int h, int totalChunks) {
        long key = pos.asLong();
        if (totalChunks < 0) {
            buffers.remove(key);
            return;
        }
        buffers.put(key, new State(w, h, totalChunks));
    }

    /** Add a chunk to the buffer */
    public static void addChunk(BlockPos pos, int chunkIndex, byte[] data) {
        long key = pos.asLong();
        State s = buffers.get(key);
        if (s == null) return;
        if (chunkIndex < 0 || chunkIndex >= s.totalChunks || data == null) return;
        // put returns null only for an index not seen before, so a resent chunk overwrites the
        // data without raising received; received can reach totalChunks only once every index from
        // 0 to totalChunks-1 is stored.
        if (s.chunks.put(chunkIndex, data) == null) s.received++;
    }

    /** Check if receive is complete, and return the assembled, decompressed data */
    public static byte[] finishReceive(BlockPos pos) {
        long key = pos.asLong();
        // The State is removed before the completeness check, so calling this too early throws
        // away the chunks gathered so far.
        State s = buffers.remove(key);
        if (s == null || s.received < s.totalChunks) return null;

        long totalLen = 0;
        for (int i = 0; i < s.totalChunks; i++) {
            byte[] c = s.chunks.get(i);
            if (c != null) totalLen += c.length;
        }
        // The sum is kept in a long and checked before the int cast, so chunks that together
        // exceed the largest array size give null instead of an overflowed length.
        if (totalLen > Integer.MAX_VALUE - 8) return null;
        byte[] compressed = new byte[(int) totalLen];
        int off = 0;
        for (int i = 0; i < s.totalChunks; i++) {
            byte[] c = s.chunks.get(i);
            if (c != null) {
                System.arraycopy(c, 0, compressed, off, c.length);
                off += c.length;
            }
        }
        return ShieldImagePackets.decompress(compressed);
    }

    /** Get expected width/height for a position */
    public static int getWidth(BlockPos pos) {
        State s = buffers.get(pos.asLong());
        return s != null ? s.width : 0;
    }

    public static int getHeight(BlockPos pos) {
        State s = buffers.get(pos.asLong());
        return s != null ? s.height : 0;
    }
}
