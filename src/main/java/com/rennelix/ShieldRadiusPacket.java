/*
 * Carries a shield generator's edited settings from a client to the server and applies them there.
 * STREAM_CODEC writes the position, four ints, a flag and a count-prefixed UUID list, and decodes
 * them in the same order. handle then runs on the main thread, checks that the sender has the
 * shield menu open at that position, passes each value to the ShieldGeneratorBlockEntity setters,
 * and answers with an action-bar summary.
 */
package com.rennelix;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S packet: updates the settings of a shield generator.
 * Payload: BlockPos, radius int, color int, pattern int, lineWidth int, friendlyPassthrough boolean, blockedPlayers Set<UUID>.
 */
public record ShieldRadiusPacket(BlockPos pos, int radius, int color, int pattern, int lineWidth, boolean friendlyPassthrough, Set<UUID> blockedPlayers) implements CustomPacketPayload {

    /**
     * Channel id that this payload is registered under and matched by.
     */
    public static final Type<ShieldRadiusPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("rennelix", "shield_radius"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldRadiusPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ShieldRadiusPacket decode(RegistryFriendlyByteBuf buf) {
                    // Reads must mirror encode field for field, or every later value shifts. A
                    // request with no blocked players takes 8 + 4×4 + 1 + 4 = 29 bytes.
                    BlockPos pos = buf.readBlockPos();
                    int radius = buf.readInt();
                    int color = buf.readInt();
                    int pattern = buf.readInt();
                    int lineWidth = buf.readInt();
                    boolean fp = buf.readBoolean();
                    // A count of zero or less skips the loop and yields an empty set.
                    // LinkedHashSet keeps wire order and drops repeated UUIDs.
                    int bpCount = buf.readInt();
                    Set<UUID> bp = new LinkedHashSet<>();
                    for (int i = 0; i < bpCount; i++) {
                        bp.add(buf.readUUID());
                    }
                    return new ShieldRadiusPacket(pos, radius, color, pattern, lineWidth, fp, bp);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ShieldRadiusPacket msg) {
                    buf.writeBlockPos(msg.pos);
                    buf.writeInt(msg.radius);
                    buf.writeInt(msg.color);
                    buf.writeInt(msg.pattern);
                    buf.writeInt(msg.lineWidth);
                    buf.writeBoolean(msg.friendlyPassthrough);
                    // The size prefix tells decode how many UUIDs follow.
                    buf.writeInt(msg.blockedPlayers.size());
                    for (UUID id : msg.blockedPlayers) {
                        buf.writeUUID(id);
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShieldRadiusPacket msg, IPayloadContext ctx) {
        // enqueueWork runs the body on the main thread, so the level and block entity are not
        // touched from the network thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Drops the request unless ShieldRadiusMenu.isOpenAt accepts this sender and position.
            if (!ShieldRadiusMenu.isOpenAt(player, msg.pos)) return;
            BlockEntity blockEntity = player.level().getBlockEntity(msg.pos);
            if (blockEntity instanceof ShieldGeneratorBlockEntity be) {
                // These five settings are applied for any sender that passed the menu check,
                // whether or not they are the owner.
                be.setRadius(msg.radius);
                be.setColor(msg.color);
                be.setPattern(msg.pattern);
                be.setLineWidth(msg.lineWidth);
                be.setFriendlyPassthrough(msg.friendlyPassthrough);
                // 只有所有者才能修改禁止玩家列表
                if (be.isOwner(player.getUUID())) {
                    be.setBlockedPlayers(msg.blockedPlayers);
                }
                String mode = msg.friendlyPassthrough ? "§a友好生物可通过" : "§c全部阻挡";
                // This is read back after the owner check, so a non-owner sees the count already
                // stored rather than the one they sent.
                Set<UUID> effectiveBP = be.getBlockedPlayers();
                String blocked = effectiveBP.isEmpty() ? "" : " | 禁止玩家: " + effectiveBP.size();
                String ownerWarn = be.isOwner(player.getUUID()) ? "" : " | §e非所有者";
                // The true flag shows the text on the action bar instead of in chat.
                player.displayClientMessage(
                        Component.literal("§b护盾已更新 | 范围: " + msg.radius + " 格 | " + mode + blocked + ownerWarn),
                        true);
            }
        });
    }
}
