/*
 * Implements a permit item that, when used on a living entity, changes access rules on every
 * shield generator the user owns in the current level. Owned generators are found by walking the
 * level's ShieldDataManager positions and checking each block entity's owner. The first generator
 * found decides whether the action grants or revokes, and the same change is then applied to all
 * of them. Players are toggled on each shield's blocked-player set. Other entities move between
 * the allowed and blocked mob lists, and a revoked entity standing inside a shield is moved just
 * outside its radius.
 */
package com.rennelix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 通行证：作用于使用者拥有的所有护盾发生器。
 *
 * 功能：
 * - 对其他玩家右键 → 切换该玩家在所有护盾上的拉黑状态
 * - 对生物右键 → 授予/取消该生物在所有护盾的通行许可
 * - 取消许可时，把驻留在护盾范围内的该生物推出范围外
 */
public class ShieldPassPermitItem extends Item {
    public ShieldPassPermitItem(Properties props) { super(props); }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player user,
                                                  LivingEntity target,
                                                  InteractionHand hand) {
        // The client only reports success; every change happens on the server.
        if (user.level().isClientSide) return InteractionResult.SUCCESS;

        Level level = user.level();
        UUID userId = user.getUUID();
        List<ShieldGeneratorBlockEntity> ownedShields = findAllOwnedShields(level, userId);

        // With no owned generator, the use fails with a message and nothing changes.
        if (ownedShields.isEmpty()) {
            user.displayClientMessage(Component.literal("§c你没有放置过任何活跃的护盾发生器"), true);
            return InteractionResult.FAIL;
        }

        // ── 右键玩家：切换拉黑状态 ──
        if (target instanceof Player targetPlayer) {
            if (targetPlayer.getUUID().equals(userId)) {
                user.displayClientMessage(Component.literal("§c不能对自己使用通行证"), true);
                return InteractionResult.FAIL;
            }

            UUID targetId = targetPlayer.getUUID();
            // 以第一个护盾的拉黑状态为准：已拉黑则全部取消拉黑；否则全部加入拉黑
            boolean wasBlocked = ownedShields.get(0).isPlayerBlocked(targetId);
            for (ShieldGeneratorBlockEntity be : ownedShields) {
                // Each shield receives a modified copy through setBlockedPlayers, rather than
                // having its returned set edited in place.
                Set<UUID> newBlocked = new LinkedHashSet<>(be.getBlockedPlayers());
                if (wasBlocked) {
                    newBlocked.remove(targetId);
                } else {
                    newBlocked.add(targetId);
                }
                be.setBlockedPlayers(newBlocked);
            }

            if (wasBlocked) {
                user.displayClientMessage(
                    Component.literal("§a已允许 " + targetPlayer.getName().getString() + " 通过你的所有护盾"), true);
                targetPlayer.displayClientMessage(
                    Component.literal("§a你已被允许通过所有护盾"), true);
            } else {
                user.displayClientMessage(
                    Component.literal("§c已禁止 " + targetPlayer.getName().getString() + " 通过你的所有护盾"), true);
                targetPlayer.displayClientMessage(
                    Component.literal("§c你已被禁止通过所有护盾"), true);
            }
            return InteractionResult.SUCCESS;
        }

        // ── 右键生物：切换允许状态 ──
        UUID mobId = target.getUUID();
        ShieldGeneratorBlockEntity first = ownedShields.get(0);

        // 判断当前状态
        boolean currentlyAllowed;
        // In passthrough mode an entity counts as allowed unless it is on the blocked list;
        // otherwise it counts as allowed only when it is on the allowed list.
        if (first.isFriendlyPassthrough()) {
            currentlyAllowed = !first.isMobBlocked(mobId);
        } else {
            currentlyAllowed = first.isMobAllowed(mobId);
        }

        for (ShieldGeneratorBlockEntity be : ownedShields) {
            if (currentlyAllowed) {
                // 当前允许 → 取消
                be.removeAllowedMob(mobId);
                // By the rule above, a passthrough shield would still treat the entity as allowed,
                // so it also needs an explicit block entry.
                if (be.isFriendlyPassthrough()) {
                    be.addBlockedMob(mobId);
                }
                // This runs for every owned shield, so an entity inside overlapping shields can be
                // moved more than once.
                pushMobOutIfInside(be, target);
            } else {
                // 当前未允许 → 授予
                be.removeBlockedMob(mobId);
                // Granting clears any block entry first, so the two lists don't disagree.
                be.addAllowedMob(mobId);
            }
        }

        if (currentlyAllowed) {
            user.displayClientMessage(
                Component.literal("§c已取消 " + target.getName().getString() + " 在所有护盾的通行证"), true);
        } else {
            user.displayClientMessage(
                Component.literal("§a已授予 " + target.getName().getString() + " 在所有护盾的通行证"), true);
        }
        return InteractionResult.SUCCESS;
    }

    private List<ShieldGeneratorBlockEntity> findAllOwnedShields(Level level, UUID ownerUUID) {
        List<ShieldGeneratorBlockEntity> result = new ArrayList<>();
        ShieldDataManager mgr = ShieldDataManager.get(level);
        for (BlockPos pos : mgr.getAllShields().keySet()) {
            // Positions whose block entity is missing or of another type are skipped; the order
            // follows the manager's key set.
            if (level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity be) {
                if (be.isOwner(ownerUUID)) {
                    result.add(be);
                }
            }
        }
        return result;
    }

    /**
     * 若生物在护盾范围内，把它推到护盾范围外（距中心护盾半径+1格）。
     */
    private void pushMobOutIfInside(ShieldGeneratorBlockEntity be, LivingEntity mob) {
        BlockPos pos = be.getBlockPos();
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;
        int r = be.getRadius();

        // Distance is measured from the block's centre to the entity's position. An entity exactly
        // at the radius still counts as inside, because only a greater distance returns early.
        double dx = mob.getX() - cx;
        double dy = mob.getY() - cy;
        double dz = mob.getZ() - cz;
        double distSq = dx * dx + dy * dy + dz * dz;
        double rSq = (double) r * r;

        // 不在护盾内，无需处理
        if (distSq > rSq) return;

        // 计算推出方向（中心→生物的方向）
        double dist = Math.sqrt(distSq);
        // Below 0.01 there is no usable direction, so a fixed offset along +Z is used instead.
        if (dist < 0.01) {
            // 生物几乎位于中心点，沿Z轴推出
            mob.setPos(cx, cy, cz + r + 1);
        } else {
            // Scaling the offset keeps its direction. With radius 10 and offset (3, 0, 4), the
            // distance is 5 and the scale is 11 / 5 = 2.2, so the new offset (6.6, 0, 8.8) lies 11
            // blocks out.
            double scale = (r + 1.0) / dist;
            double newX = cx + dx * scale;
            double newY = cy + dy * scale;
            double newZ = cz + dz * scale;
            mob.setPos(newX, newY, newZ);
        }
        // Zeroing the velocity keeps the entity from carrying its old motion back inward.
        mob.setDeltaMovement(0, 0, 0);
    }
}
