/*
 * Sends the state of several shield generators from the server to clients in one payload. The
 * codec writes an entry count, then for each entry the position, radius, color, pattern, line
 * width, passthrough flag and a count-prefixed UUID list. Decoding rebuilds ShieldInfo records in
 * that order. handle passes the rebuilt map to ClientShieldData.updateShields on the client main
 * thread.
 */
package com.rennelix;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C packet: sent from server to client(s) with shield data.
 * Contains a map: BlockPos → ShieldInfo(radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers).
 */
public record ShieldSyncPacket(Map<BlockPos, ShieldDataManager.ShieldInfo> shields)
        implements CustomPacketPayload {

    public static final Type<ShieldSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("rennelix", "shield_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldSyncPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ShieldSyncPacket decode(RegistryFriendlyByteBuf buf) {
                    // HashMap drops the sender's entry order. A position sent twice keeps only its
                    // later entry.
                    Map<BlockPos, ShieldDataManager.ShieldInfo> shields = new HashMap<>();
                    // A count of zero or less gives an empty map. One shield with two blocked
                    // players costs 4 + 8 + 16 + 1 + 4 + 32 = 65 bytes.
                    int count = buf.readInt();
                    for (int i = 0; i < count; i++) {
                        BlockPos pos = buf.readBlockPos();
                        int radius = buf.readInt();
                        int color = buf.readInt();
                        int pattern = buf.readInt();
                        int lineWidth = buf.readInt();
                        boolean fp = buf.readBoolean();
                        int bpCount = buf.readInt();
                        // Each entry's UUID list keeps wire order, with the same layout
                        // ShieldRadiusPacket uses.
                        Set<UUID> bp = new LinkedHashSet<>();
                        for (int j = 0; j < bpCount; j++) {
                            bp.add(buf.readUUID());
                        }
                        shields.put(pos, new ShieldDataManager.ShieldInfo(radius, color, pattern, lineWidth, fp, bp));
                    }
                    return new ShieldSyncPacket(shields);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ShieldSyncPacket msg) {
                    // Field order here must match decode exactly. The leading count tells decode
                    // how many entries to read.
                    buf.writeInt(msg.shields.size());
                    for (Map.Entry<BlockPos, ShieldDataManager.ShieldInfo> entry : msg.shields.entrySet()) {
                        buf.writeBlockPos(entry.getKey());
                        buf.writeInt(entry.getValue().radius());
                        buf.writeInt(entry.getValue().color());
                        buf.writeInt(entry.getValue().pattern());
                        buf.writeInt(entry.getValue().lineWidth());
                        buf.writeBoolean(entry.getValue().friendlyPassthrough());
                        Set<UUID> bp = entry.getValue().blockedPlayers();
                        buf.writeInt(bp.size());
                        for (UUID id : bp) {
                            buf.writeUUID(id);
                        }
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShieldSyncPacket msg, IPayloadContext ctx) {
        // enqueueWork defers the update to the client main thread instead of applying it on the
        // network thread.
        ctx.enqueueWork(() -> ClientShieldData.updateShields(msg.shields));
    }
}
