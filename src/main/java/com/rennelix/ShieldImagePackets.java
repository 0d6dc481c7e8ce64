/*
 * Moves an RGBA image between client and server as deflate-compressed bytes split into chunks of
 * at most MAX_CHUNK_SIZE. A client calls sendImageToServer, which sends Start, then each Chunk,
 * then End. The server handlers pass these to ServerImageBuffer only while ShieldRadiusMenu
 * reports the sender's menu open at that position. On End, the server hands the finished bytes to
 * the generator block entity, compresses them again and resends them to every online player as
 * SyncStart, SyncChunk and SyncEnd. The client handlers collect those in ClientImageBuffer and
 * then rebuild or remove the texture in ShieldImageStore. A width and height of 0 on both legs
 * means clear rather than set.
 */
package com.rennelix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ShieldImagePackets {

    /**
     * Serves both as the split size for outgoing data and as the largest length readChunkData
     * accepts, so both directions use the same bound.
     */
    private static final int MAX_CHUNK_SIZE = 30000;

    /** Reads a chunk's length-prefixed bytes; a length that is negative or past MAX_CHUNK_SIZE is refused before its array is made. */
    private static byte[] readChunkData(RegistryFriendlyByteBuf buf) {
        int len = buf.readInt();
        if (len < 0 || len > MAX_CHUNK_SIZE) throw new IllegalArgumentException("Image chunk of " + len + " bytes");
        byte[] data = new byte[len];
        buf.readBytes(data);
        return data;
    }

    /**
     * Opens an upload for one block position, carrying the image size and the number of Chunk
     * packets that follow.
     */
    public record Start(BlockPos pos, int width, int height, int totalChunks) implements CustomPacketPayload {
        public static final Type<Start> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("rennelix", "img_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Start> STREAM_CODEC = new StreamCodec<>() {
            @Override public Start decode(RegistryFriendlyByteBuf buf) {
                return new Start(buf.readBlockPos(), buf.readInt(), buf.readInt(), buf.readInt());
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, Start msg) {
                buf.writeBlockPos(msg.pos); buf.writeInt(msg.width); buf.writeInt(msg.height); buf.writeInt(msg.totalChunks);
            }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * enqueueWork runs the body on the main thread; if the sender has no menu open at pos, the
         * packet is dropped and no buffer is started.
         */
        public static void handle(Start msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                Player player = ctx.player();
                if (ShieldRadiusMenu.isOpenAt(player, msg.pos)) {
                    ServerImageBuffer.startReceive(msg.pos, msg.width, msg.height, msg.totalChunks);
                }
            });
        }
    }

    /**
     * index is the chunk's zero-based place in the compressed stream; decode goes through
     * readChunkData, so an oversize length fails before any array is allocated.
     */
    public record Chunk(BlockPos pos, int index, byte[] data) implements CustomPacketPayload {
        public static final Type<Chunk> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("rennelix", "img_chunk"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Chunk> STREAM_CODEC = new StreamCodec<>() {
            @Override public Chunk decode(RegistryFriendlyByteBuf buf) {
                return new Chunk(buf.readBlockPos(), buf.readInt(), readChunkData(buf));
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, Chunk msg) {
                buf.writeBlockPos(msg.pos); buf.writeInt(msg.index);
                // Length goes out as an int ahead of the bytes, matching the readInt then
                // readBytes order in readChunkData.
                buf.writeInt(msg.data.length); buf.writeBytes(msg.data);
            }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static void handle(Chunk msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> { if (ShieldRadiusMenu.isOpenAt(ctx.player(), msg.pos)) ServerImageBuffer.addChunk(msg.pos, msg.index, msg.data); });
        }
    }

    public record End(BlockPos pos) implements CustomPacketPayload {
        public static final Type<End> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("rennelix", "img_end"));
        public static final StreamCodec<RegistryFriendlyByteBuf, End> STREAM_CODEC = new StreamCodec<>() {
            @Override public End decode(RegistryFriendlyByteBuf buf) { return new End(buf.readBlockPos()); }
            @Override public void encode(RegistryFriendlyByteBuf buf, End msg) { buf.writeBlockPos(msg.pos); }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(End msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (!ShieldRadiusMenu.isOpenAt(ctx.player(), msg.pos)) return;
                // Size is taken before finishReceive is called; a clear upload is one whose Start
                // carried width 0 and height 0.
                int w = ServerImageBuffer.getWidth(msg.pos);
                int h = ServerImageBuffer.getHeight(msg.pos);
                byte[] complete = ServerImageBuffer.finishReceive(msg.pos);

                if (w == 0 && h == 0) {
                    // Special: clear image (remove the texture)
                    if (ctx.player() != null) {
                        // The clear is broadcast whenever a player is present, even if the block
                        // entity at pos is not a generator.
                        Level level = ctx.player().level();
                        BlockEntity be = level.getBlockEntity(msg.pos);
                        if (be instanceof ShieldGeneratorBlockEntity gen) {
                            gen.clearImageData();
                        }
                        // Broadcast clear to all clients
                        broadcastClearImage(msg.pos);
                    }
                    return;
                }

                // Any other size needs both dimensions positive and assembled bytes; a negative
                // dimension or a null result ends here with nothing stored or sent.
                if (complete != null && w > 0 && h > 0 && ctx.player() != null) {
                    Level level = ctx.player().level();
                    BlockEntity be = level.getBlockEntity(msg.pos);
                    if (be instanceof ShieldGeneratorBlockEntity gen) {
                        gen.setImageData(complete, w, h);
                    }
                    // The bytes are compressed again before going out, so clients receive them
                    // under the same chunk rules as uploads.
                    broadcastImage(msg.pos, compress(complete), w, h);
                }
            });
        }
    }

    // ==========================================
    // SEND TO SERVER (Client → Server)
    // ==========================================

    public static void sendImageToServer(BlockPos pos, byte[] rgba, int width, int height) {
        // The chunk count is the compressed length divided by MAX_CHUNK_SIZE, rounded up; 65000
        // bytes gives (65000 + 29999) / 30000 = 3, and an empty array gives 0 chunks.
        byte[] compressed = compress(rgba);
        int totalChunks = (compressed.length + MAX_CHUNK_SIZE - 1) / MAX_CHUNK_SIZE;

        // Start goes first so the server opens its buffer before any chunk arrives, and End
        // follows the last chunk.
        PacketDistributor.sendToServer(new Start(pos, width, height, totalChunks));

        for (int i = 0; i < totalChunks; i++) {
            int offset = i * MAX_CHUNK_SIZE;
            // The last chunk takes the remainder; for 65000 bytes the chunks are 30000, 30000 and
            // 5000.
            int len = Math.min(MAX_CHUNK_SIZE, compressed.length - offset);
            byte[] chunk = new byte[len];
            System.arraycopy(compressed, offset, chunk, 0, len);
            PacketDistributor.sendToServer(new Chunk(pos, i, chunk));
        }
        PacketDistributor.sendToServer(new End(pos));
    }

    // ==========================================
    // BROADCAST TO ALL CLIENTS (Server → All Clients)
    // ==========================================

    public static void broadcastImage(BlockPos pos, byte[] compressed, int w, int h) {
        // The count is computed once, but each player gets a complete Start, Chunk and End
        // sequence of their own, with fresh chunk arrays copied per player.
        int totalChunks = (compressed.length + MAX_CHUNK_SIZE - 1) / MAX_CHUNK_SIZE;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, the method returns without sending anything.
        if (server == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new SyncStart(pos, w, h, totalChunks));
            for (int i = 0; i < totalChunks; i++) {
                int offset = i * MAX_CHUNK_SIZE;
                int len = Math.min(MAX_CHUNK_SIZE, compressed.length - offset);
                byte[] chunk = new byte[len];
                System.arraycopy(compressed, offset, chunk, 0, len);
                PacketDistributor.sendToPlayer(player, new SyncChunk(pos, i, chunk));
            }
            PacketDistributor.sendToPlayer(player, new SyncEnd(pos));
        }
    }

    /**
     * Sends no chunks; each player's SyncEnd handler then sees width and height 0 and removes the
     * texture for pos.
     */
    public static void broadcastClearImage(BlockPos pos) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // An empty start/end pair with size 0 signals clear
            PacketDistributor.sendToPlayer(player, new SyncStart(pos, 0, 0, 0));
            PacketDistributor.sendToPlayer(player, new SyncEnd(pos));
        }
    }

    // ==========================================
    // COMPRESSION
    // ==========================================

    public static byte[] compress(byte[] data) {
        // On any exception the input is returned as it is, not deflated.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream def = new DeflaterOutputStream(baos);
            def.write(data);
            // finish writes the remaining deflate output into baos, so the array read afterwards
            // holds the full stream.
            def.finish();
            def.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    /**
     * Inflates in 4096-byte reads until the stream reports end, then returns everything read; if
     * inflating throws, the input bytes are returned as they are.
     */
    static byte[] decompress(byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            InflaterInputStream inf = new InflaterInputStream(bais);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = inf.read(buf)) != -1) baos.write(buf, 0, len);
            inf.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    // ==========================================
    // SYNC PACKETS (Server → Client broadcast)
    // ==========================================

    public record SyncStart(BlockPos pos, int width, int height, int totalChunks) implements CustomPacketPayload {
        public static final Type<SyncStart> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("rennelix", "img_sync_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncStart> STREAM_CODEC = new StreamCodec<>() {
            @Override public SyncStart decode(RegistryFriendlyByteBuf buf) {
                return new SyncStart(buf.readBlockPos(), buf.readInt(), buf.readInt(), buf.readInt());
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, SyncStart msg) {
                buf.writeBlockPos(msg.pos); buf.writeInt(msg.width); buf.writeInt(msg.height); buf.writeInt(msg.totalChunks);
            }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        /**
         * No menu check is made here, unlike the server-side Start handler.
         */
        public static void handle(SyncStart msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClientImageBuffer.startReceive(msg.pos, msg.width, msg.height, msg.totalChunks));
        }
    }

    public record SyncChunk(BlockPos pos, int index, byte[] data) implements CustomPacketPayload {
        public static final Type<SyncChunk> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("rennelix", "img_sync_chunk"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncChunk> STREAM_CODEC = new StreamCodec<>() {
            @Override public SyncChunk decode(RegistryFriendlyByteBuf buf) {
                return new SyncChunk(buf.readBlockPos(), buf.readInt(), readChunkData(buf));
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, SyncChunk msg) {
                buf.writeBlockPos(msg.pos); buf.writeInt(msg.index); buf.writeInt(msg.data.length); buf.writeBytes(msg.data);
            }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static void handle(SyncChunk msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClientImageBuffer.addChunk(msg.pos, msg.index, msg.data));
        }
    }

    public record SyncEnd(BlockPos pos) implements CustomPacketPayload {
        public static final Type<SyncEnd> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("rennelix", "img_sync_end"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncEnd> STREAM_CODEC = new StreamCodec<>() {
            @Override public SyncEnd decode(RegistryFriendlyByteBuf buf) { return new SyncEnd(buf.readBlockPos()); }
            @Override public void encode(RegistryFriendlyByteBuf buf, SyncEnd msg) { buf.writeBlockPos(msg.pos); }
        };
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static void handle(SyncEnd msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Size is taken before finishReceive; width 0 and height 0 come from
                // broadcastClearImage's SyncStart.
                int w = ClientImageBuffer.getWidth(msg.pos);
                int h = ClientImageBuffer.getHeight(msg.pos);
                byte[] rgba = ClientImageBuffer.finishReceive(msg.pos);

                if (w == 0 && h == 0) {
                    // Clear request
                    long key = ShieldImageStore.posKey(msg.pos.getX(), msg.pos.getY(), msg.pos.getZ());
                    ShieldImageStore.removeTexture(key);
                    return;
                }

                if (rgba != null && w > 0 && h > 0) {
                    // The key comes from posKey of the block coordinates, so a lookup by the same
                    // coordinates through getTexture finds this texture.
                    long key = ShieldImageStore.posKey(msg.pos.getX(), msg.pos.getY(), msg.pos.getZ());
                    ShieldImageStore.updateTexture(key, w, h, rgba);
                }
            });
        }
    }
}
