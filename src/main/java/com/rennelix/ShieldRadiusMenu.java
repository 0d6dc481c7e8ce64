/*
 * Holds a shield generator's settings for an open GUI, clamped to valid ranges, and submits them
 * all to the server in one ShieldRadiusPacket. The full constructor takes the values read from the
 * opening buffer, and the setters change only local fields until sendToServer is called. The menu
 * has no slots and stays valid only while the block at its position is still a shield generator.
 */
package com.rennelix;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 护盾发生器 GUI 容器。
 *
 * 设计要点：
 *  - GUI 的所有状态（半径、颜色、图案、线宽、友军通行模式、被拉黑玩家）
 *    都缓存在内存里，直到调用 sendToServer（发送 ShieldRadiusPacket）
 *    才一次性提交给服务器。
 *  - 没有槽位物品；quickMoveStack 永远返回空。
 */
public class ShieldRadiusMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private int radius;
    private int color;
    private int pattern;
    private int lineWidth;
    private boolean friendlyPassthrough;
    private final Set<UUID> blockedPlayers;
    private final UUID ownerUUID;

    /** 使用默认状态构造 */
    public ShieldRadiusMenu(int id, Inventory inv) {
        // Defaults are the origin position, radius 32, colour 0x00CCFF, pattern 0, line width 1,
        // passthrough on, no blocked players and no owner.
        this(id, BlockPos.ZERO, 32, 0x00CCFF, 0, 1, true, new LinkedHashSet<>(), null);
    }

    public ShieldRadiusMenu(int id, BlockPos pos, int radius, int color, int pattern, int lineWidth,
                            boolean friendlyPassthrough, Set<UUID> blockedPlayers, UUID ownerUUID) {
        super(RenneLix.SHIELD_RADIUS_MENU.get(), id);
        this.pos = pos;
        // Radius is clamped to 1–100, pattern to 0–4 and line width to 1–5, so a radius of 150
        // becomes 100 and 0 becomes 1. Colour is stored unclamped.
        this.radius = Math.max(1, Math.min(100, radius));
        this.color = color;
        this.pattern = Math.max(0, Math.min(4, pattern));
        this.lineWidth = Math.max(1, Math.min(5, lineWidth));
        this.friendlyPassthrough = friendlyPassthrough;
        // The blocked set is copied, so later edits don't touch the caller's set; null becomes an
        // empty set.
        this.blockedPlayers = blockedPlayers != null ? new LinkedHashSet<>(blockedPlayers) : new LinkedHashSet<>();
        this.ownerUUID = ownerUUID;
    }

    // ── 业务方法 ─────────────────────────────────────────────────────────────
    public BlockPos getPos() { return pos; }

    public int getRadius() { return radius; }
    public int getColor() { return color; }
    public int getPattern() { return pattern; }
    public int getLineWidth() { return lineWidth; }
    public boolean isFriendlyPassthrough() { return friendlyPassthrough; }
    /**
     * Returns the menu's own set, so changes made through it are included in the next
     * sendToServer.
     */
    public Set<UUID> getBlockedPlayers() { return blockedPlayers; }
    public UUID getOwnerUUID() { return ownerUUID; }

    /** Whether the player has this menu open for the generator at pos; the packets that change a generator need it. */
    public static boolean isOpenAt(Player player, BlockPos pos) {
        // Returns false for a null player, for a different open menu, or for this menu at another
        // position.
        return player != null && player.containerMenu instanceof ShieldRadiusMenu menu && menu.pos.equals(pos);
    }

    public void setRadius(int r) { this.radius = Math.max(1, Math.min(100, r)); }
    public void setColor(int c) { this.color = c; }
    public void setPattern(int p) { this.pattern = Math.max(0, Math.min(4, p)); }
    public void setLineWidth(int w) { this.lineWidth = Math.max(1, Math.min(5, w)); }
    public void setFriendlyPassthrough(boolean f) { this.friendlyPassthrough = f; }

    /**
     * 由客户端调用：把当前所有缓存状态通过 ShieldRadiusPacket 一次性提交给服务器。
     */
    public void sendToServer() {
        PacketDistributor.sendToServer(
            new ShieldRadiusPacket(pos, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers));
    }

    // ── AbstractContainerMenu 最小实现 ───────────────────────────────────────
    @Override public ItemStack quickMoveStack(Player p, int idx) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player p) {
        // True only while the block at pos is still the shield generator; once it is broken or
        // replaced, the menu is no longer valid.
        return ContainerLevelAccess.create(p.level(), pos)
            .evaluate((l, bp) -> l.getBlockState(bp).is(RenneLix.SHIELD_GENERATOR.get()), true);
    }
}
