/*
 * Block entity for a shield generator. It holds the shield's radius, power state, look settings,
 * owner, per-mob allow and block sets, blocked players and an optional image. While powered on the
 * server, each setter re-sends the full settings to ShieldDataManager for this position.
 * serverTick ejects blocked players every tick and, every SCAN_INTERVAL ticks, pushes out hostile
 * monsters and gives resistance to living entities inside the sphere. State is kept in NBT, and
 * writeScreenData sends it to the settings menu.
 */
package com.rennelix;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ShieldGeneratorBlockEntity extends BlockEntity implements MenuProvider {

    private static final int MIN_RADIUS = 1;
    private static final int MAX_RADIUS = 100;
    private static final int DEFAULT_RADIUS = 32;
    /**
     * Packed 0xRRGGBB colour used when nothing else is set or a saved tag has no "Color".
     */
    private static final int DEFAULT_COLOR = 0x00CCFF;
    /**
     * Number of serverTick calls between monster and resistance scans; blocked-player ejection
     * does not wait for it.
     */
    private static final int SCAN_INTERVAL = 10;
    private static final int MAX_PATTERN = 4;
    private static final int DEFAULT_LINE_WIDTH = 1;
    private static final int MIN_LINE_WIDTH = 1;
    private static final int MAX_LINE_WIDTH = 5;

    private int radius = DEFAULT_RADIUS;
    private boolean powered = false;
    private int color = DEFAULT_COLOR;
    private int pattern = 0;
    private int lineWidth = DEFAULT_LINE_WIDTH;
    private boolean friendlyPassthrough = true;
    /**
     * Counts ticks toward SCAN_INTERVAL. It is not saved, so the scan phase restarts from zero
     * after a reload.
     */
    private int tickCounter = 0;

    // UUID of the player who owns this generator
    private UUID ownerUUID = null;

    /**
     * Monster UUIDs let through by killHostilesInside. A monster stays inside only if it is in
     * this set and not in blockedMobs, so blockedMobs wins when a UUID is in both.
     */
    private final Set<UUID> allowedMobs = new HashSet<>();
    private final Set<UUID> blockedMobs = new HashSet<>();
    /**
     * Insertion order is kept, so the NBT list, the screen buffer and the manager all see players
     * in the order they were added.
     */
    private final Set<UUID> blockedPlayers = new LinkedHashSet<>();

    /**
     * Raw image bytes kept here. Only setImageData sends a compressed copy to the manager.
     */
    private byte[] imageData = null;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public ShieldGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(RenneLix.SHIELD_GENERATOR_BE.get(), pos, state);
    }

    public int getRadius() { return radius; }

    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID uuid) { this.ownerUUID = uuid; }
    /**
     * Returns false when no owner is set, so a null or unknown UUID never matches an ownerless
     * generator.
     */
    public boolean isOwner(UUID uuid) { return ownerUUID != null && ownerUUID.equals(uuid); }

    public void setRadius(int radius) {
        // Clamps into 1..100, so 150 becomes 100 and 0 or a negative becomes 1. The clamped value,
        // not the argument, is passed on.
        this.radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
        if (level != null && !level.isClientSide) {
            // Settings reach the manager only while powered. When unpowered the value is just
            // stored, and setPowered(true) sends it later with everything else.
            if (powered) {
                ShieldDataManager.get(level).addShield(worldPosition, this.radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers);
            }
            setChanged();
        }
    }

    public boolean isPowered() { return powered; }

    public void setPowered(boolean powered) {
        this.powered = powered;
        if (level != null && !level.isClientSide) {
            if (powered) {
                // The centre is worked out before registering and sent right after addShield, so
                // the manager has a position without waiting for the next serverTick.
                Vec3 wc = getShieldWorldCenter();
                ShieldDataManager.get(level).addShield(worldPosition, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers);
                ShieldDataManager.get(level).updateWorldCenter(worldPosition, wc);
            } else {
                // Turning power off removes the manager entry but keeps all local settings, so
                // powering on again restores the same shield.
                deactivate();
            }
            setChanged();
        }
    }

    public int getColor() { return color; }

    public void setColor(int color) {
        this.color = color;
        // The color argument is already assigned to the field, so passing either is the same here.
        if (level != null && !level.isClientSide && powered) {
            ShieldDataManager.get(level).addShield(worldPosition, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers);
        }
        setChanged();
    }

    public int getPattern() { return pattern; }
    public int getLineWidth() { return lineWidth; }

    public void setLineWidth(int w) {
        this.lineWidth = Math.max(MIN_LINE_WIDTH, Math.min(MAX_LINE_WIDTH, w));
        if (level != null && !level.isClientSide && powered)
            ShieldDataManager.get(level).addShield(worldPosition, radius, color, pattern, this.lineWidth, friendlyPassthrough, blockedPlayers);
        setChanged();
    }

    public boolean isFriendlyPassthrough() { return friendlyPassthrough; }

    public void setFriendlyPassthrough(boolean v) {
        this.friendlyPassthrough = v;
        if (level != null && !level.isClientSide && powered)
            ShieldDataManager.get(level).addShield(worldPosition, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers);
        setChanged();
    }

    public void setPattern(int pattern) {
        // Clamps into 0..MAX_PATTERN, so 7 becomes 4 and -1 becomes 0.
        this.pattern = Math.max(0, Math.min(MAX_PATTERN, pattern));
        if (level != null && !level.isClientSide && powered) {
            ShieldDataManager.get(level).addShield(worldPosition, radius, color, this.pattern, lineWidth, friendlyPassthrough, blockedPlayers);
        }
        setChanged();
    }

    public boolean isMobAllowed(UUID mobId) { return allowedMobs.contains(mobId); }
    public void addAllowedMob(UUID mobId) { allowedMobs.add(mobId); setChanged(); }
    public void removeAllowedMob(UUID mobId) { allowedMobs.remove(mobId); setChanged(); }

    public boolean isMobBlocked(UUID mobId) { return blockedMobs.contains(mobId); }
    public void addBlockedMob(UUID mobId) { blockedMobs.add(mobId); setChanged(); }
    public void removeBlockedMob(UUID mobId) { blockedMobs.remove(mobId); setChanged(); }

    /**
     * Returns the live set, not a copy.
     */
    public Set<UUID> getBlockedPlayers() { return blockedPlayers; }
    public boolean isPlayerBlocked(UUID playerId) { return blockedPlayers.contains(playerId); }

    public void setBlockedPlayers(Set<UUID> players) {
        // Replaces the contents rather than the set object, so the field stays final and keeps its
        // insertion order.
        blockedPlayers.clear();
        blockedPlayers.addAll(players);
        if (level != null && !level.isClientSide && powered) {
            ShieldDataManager.get(level).addShield(worldPosition, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers);
        }
        setChanged();
    }

    /** Sable-aware shield center in world coordinates, falling back to the block center. */
    public Vec3 getShieldWorldCenter() {
        if (SableBridge.isSableLoaded()) {
            Vec3 global = SableCompat.getGlobalPos(this);
            if (global != null) return global;
        }
        return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
    }

    /** Sable-aware render center for the given partial tick, falling back to the block center. */
    public Vec3 getShieldRenderCenter(float partialTick) {
        if (SableBridge.isSableLoaded()) {
            Vec3 renderPos = SableCompat.getRenderPos(this, partialTick);
            if (renderPos != null) return renderPos;
        }
        return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
    }

    public boolean isInSubLevel() { return SableBridge.isSableLoaded() && SableCompat.isInSubLevel(this); }

    public byte[] getImageData() { return imageData; }
    public int getImageWidth() { return imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public boolean hasImage() { return imageData != null && imageData.length > 0; }

    /**
     * The arrays and sizes are stored as given, with no check that the size matches width times
     * height. Only the server sends the compressed bytes to the manager.
     */
    public void setImageData(byte[] data, int width, int height) {
        this.imageData = data;
        this.imageWidth = width;
        this.imageHeight = height;
        if (level != null && !level.isClientSide) {
            byte[] compressed = ShieldImagePackets.compress(data);
            ShieldDataManager.get(level).registerImage(worldPosition, compressed, width, height);
        }
        setChanged();
    }

    /**
     * Clearing resets the size to 0x0 so that hasImage, saveAdditional and the manager all agree
     * that there is no image.
     */
    public void clearImageData() {
        this.imageData = null;
        this.imageWidth = 0;
        this.imageHeight = 0;
        if (level != null && !level.isClientSide) {
            ShieldDataManager.get(level).clearImage(worldPosition);
        }
        setChanged();
    }

    /**
     * Only the manager entry is removed. powered is not touched, so callers that need the flag off
     * use setPowered(false).
     */
    public void deactivate() {
        if (level != null && !level.isClientSide) {
            ShieldDataManager.get(level).removeShield(worldPosition);
        }
    }

    public void serverTick() {
        // Does nothing while unpowered or on the client, so the counter only advances on a running
        // server shield.
        if (!powered || level == null || level.isClientSide) return;
        tickCounter++;
        // Fires on every tenth call: the counter goes 1..10, resets to 0, and both scans run once.
        if (tickCounter >= SCAN_INTERVAL) { tickCounter = 0; killHostilesInside(); protectEntitiesInside(); }
        ejectBlockedPlayers();
        // The centre is pushed every tick, so a generator whose Sable position moves keeps the
        // manager in step.
        ShieldDataManager.get(level).updateWorldCenter(worldPosition, getShieldWorldCenter());
        // Re-registers the shield if the manager has no active entry here. This covers cases such
        // as loading from NBT, which sets powered without calling addShield.
        if (!ShieldDataManager.get(level).isActiveAt(worldPosition)) {
            ShieldDataManager.get(level).addShield(worldPosition, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers);
        }
    }

    private void ejectBlockedPlayers() {
        if (blockedPlayers.isEmpty()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        Vec3 c = getShieldWorldCenter();
        double cx = c.x, cy = c.y, cz = c.z;
        // The distance is compared squared to avoid a square root per player. With radius 32 the
        // limit is 1024, and a player exactly 32 blocks away still counts as inside.
        double radiusSq = (double) radius * radius;
        // Every player in the level goes through the sphere filter, with no bounding box query
        // first. Dead players are skipped.
        for (ServerPlayer player : serverLevel.getPlayers(sp -> {
            if (!sp.isAlive()) return false;
            double dx = sp.getX() - cx, dy = sp.getY() - cy, dz = sp.getZ() - cz;
            return dx*dx + dy*dy + dz*dz <= radiusSq;
        })) {
            if (blockedPlayers.contains(player.getUUID())) pushPlayerOutside(player, cx, cy, cz);
        }
    }

    /**
     * Moves the player radially to one block past the edge. With radius 32 and an offset of (3, 4,
     * 0), dist is 5 and f is 33/5 = 6.6, so the target offset is (19.8, 26.4, 0), 33 blocks from
     * the centre.
     */
    private void pushPlayerOutside(ServerPlayer player, double cx, double cy, double cz) {
        double dx = player.getX() - cx, dy = player.getY() - cy, dz = player.getZ() - cz;
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
        double tx, ty, tz;
        // At the exact centre there is no direction to scale, so the player is put radius+1 blocks
        // along +Z instead.
        if (dist < 0.01) { tx = cx; ty = cy; tz = cz + radius + 1.0; }
        else { double f = (radius + 1.0) / dist; tx = cx + dx*f; ty = cy + dy*f; tz = cz + dz*f; }
        // The teleport goes through the player's connection and keeps their facing. Velocity is
        // then zeroed so they don't drift straight back in.
        player.connection.teleport(tx, ty, tz, player.getYRot(), player.getXRot());
        player.setDeltaMovement(0, 0, 0);
    }

    private void killHostilesInside() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        Vec3 c = getShieldWorldCenter();
        double cx = c.x, cy = c.y, cz = c.z;
        double radiusSq = (double) radius * radius;
        // The box query narrows the candidates, and the filter then keeps only living monsters
        // inside the sphere, since the box corners lie outside it.
        List<Monster> mobs = serverLevel.getEntitiesOfClass(Monster.class,
                new AABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius),
                m -> { if (!m.isAlive()) return false; double dx=m.getX()-cx, dy=m.getY()-cy, dz=m.getZ()-cz; return dx*dx+dy*dy+dz*dz <= radiusSq; });
        for (Mob mob : mobs) {
            // Monsters are pushed out, not killed. A monster stays only when allowed and not
            // blocked.
            if (!isMobAllowed(mob.getUUID()) || isMobBlocked(mob.getUUID())) pushOutside(mob, cx, cy, cz);
        }
    }

    private void protectEntitiesInside() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        Vec3 c = getShieldWorldCenter();
        double cx=c.x, cy=c.y, cz=c.z;
        double radiusSq = (double) radius * radius;
        // Uses the same box-then-sphere filter as the monster scan, but over every living entity,
        // monsters and players included.
        List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class,
                new AABB(cx-radius, cy-radius, cz-radius, cx+radius, cy+radius, cz+radius),
                e -> { if (!e.isAlive()) return false; double dx=e.getX()-cx, dy=e.getY()-cy, dz=e.getZ()-cz; return dx*dx+dy*dy+dz*dz <= radiusSq; });
        for (LivingEntity entity : entities) {
            // Resistance at amplifier 4 (level V) for 40 ticks, ambient and without particles.
            // Scans come every 10 ticks, so the effect is renewed long before it runs out while
            // the entity stays inside.
            entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, true, false));
        }
    }

    /**
     * Does the same radial push as pushPlayerOutside but moves the entity with setPos instead of a
     * connection teleport.
     */
    private void pushOutside(Entity entity, double cx, double cy, double cz) {
        double dx = entity.getX()-cx, dy = entity.getY()-cy, dz = entity.getZ()-cz;
        double dist = Math.sqrt(dx*dx+dy*dy+dz*dz);
        double tx, ty, tz;
        if (dist < 0.01) { tx=cx; ty=cy; tz=cz + radius + 1.0; }
        else { double f=(radius+1.0)/dist; tx=cx+dx*f; ty=cy+dy*f; tz=cz+dz*f; }
        entity.setPos(tx,ty,tz);
        entity.setDeltaMovement(0,0,0);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.saveAdditional(tag, lookupProvider);
        tag.putInt("Radius", radius);
        tag.putBoolean("Powered", powered);
        tag.putInt("Color", color);
        tag.putInt("Pattern", pattern);
        tag.putInt("LineWidth", lineWidth);
        tag.putBoolean("FriendlyPassthrough", friendlyPassthrough);
        // The owner and the Sable sub-level UUID are written only when present. loadAdditional
        // treats a missing "OwnerUUID" as no owner.
        if (ownerUUID != null) tag.putUUID("OwnerUUID", ownerUUID);
        if (SableBridge.isSableLoaded()) {
            UUID slUUID = SableCompat.getSubLevelUUID(this);
            if (slUUID != null) tag.putUUID("SableSubLevelUUID", slUUID);
        }
        // The image and its size are written together only when there is data, so an empty array
        // is saved as no image.
        if (imageData != null && imageData.length > 0) {
            tag.putByteArray("ImageData", imageData);
            tag.putInt("ImageWidth", imageWidth);
            tag.putInt("ImageHeight", imageHeight);
        }
        // Each set is written as a list of compounds with one "UUID" key and is left out when
        // empty. Loading clears the sets first, so a missing key reads back as an empty set.
        if (!allowedMobs.isEmpty()) {
            ListTag l = new ListTag();
            for (UUID id : allowedMobs) { CompoundTag t = new CompoundTag(); t.putUUID("UUID", id); l.add(t); }
            tag.put("AllowedMobs", l);
        }
        if (!blockedMobs.isEmpty()) {
            ListTag bl = new ListTag();
            for (UUID id : blockedMobs) { CompoundTag t = new CompoundTag(); t.putUUID("UUID", id); bl.add(t); }
            tag.put("BlockedMobs", bl);
        }
        if (!blockedPlayers.isEmpty()) {
            ListTag bpl = new ListTag();
            for (UUID id : blockedPlayers) { CompoundTag t = new CompoundTag(); t.putUUID("UUID", id); bpl.add(t); }
            tag.put("BlockedPlayers", bpl);
        }
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        super.loadAdditional(tag, lookupProvider);
        // A missing "Radius" reads as 0, which fails the range check below and falls back to 32,
        // as does any saved value outside 1..100.
        radius = tag.getInt("Radius");
        if (radius < MIN_RADIUS || radius > MAX_RADIUS) radius = DEFAULT_RADIUS;
        // Only the flag is restored here. The manager entry is made again by serverTick's
        // isActiveAt check.
        powered = tag.getBoolean("Powered");
        color = tag.contains("Color") ? tag.getInt("Color") : DEFAULT_COLOR;
        pattern = tag.contains("Pattern") ? Math.min(MAX_PATTERN, tag.getInt("Pattern")) : 0;
        lineWidth = tag.contains("LineWidth") ? Math.max(MIN_LINE_WIDTH, Math.min(MAX_LINE_WIDTH, tag.getInt("LineWidth"))) : DEFAULT_LINE_WIDTH;
        // A missing key counts as true, which matches the field's default.
        friendlyPassthrough = !tag.contains("FriendlyPassthrough") || tag.getBoolean("FriendlyPassthrough");
        ownerUUID = tag.contains("OwnerUUID") ? tag.getUUID("OwnerUUID") : null;
        // Width and height are read only alongside "ImageData". Otherwise all three are reset, so
        // stale image state from before the load does not stay.
        if (tag.contains("ImageData")) {
            imageData = tag.getByteArray("ImageData");
            imageWidth = tag.getInt("ImageWidth");
            imageHeight = tag.getInt("ImageHeight");
        } else { imageData = null; imageWidth = 0; imageHeight = 0; }
        allowedMobs.clear();
        // Each entry is a compound holding a single "UUID".
        if (tag.contains("AllowedMobs")) { ListTag l = tag.getList("AllowedMobs", Tag.TAG_COMPOUND); for (int i=0;i<l.size();i++) allowedMobs.add(l.getCompound(i).getUUID("UUID")); }
        blockedMobs.clear();
        if (tag.contains("BlockedMobs")) { ListTag bl = tag.getList("BlockedMobs", Tag.TAG_COMPOUND); for (int i=0;i<bl.size();i++) blockedMobs.add(bl.getCompound(i).getUUID("UUID")); }
        blockedPlayers.clear();
        if (tag.contains("BlockedPlayers")) { ListTag bpl = tag.getList("BlockedPlayers", Tag.TAG_COMPOUND); for (int i=0;i<bpl.size();i++) blockedPlayers.add(bpl.getCompound(i).getUUID("UUID")); }
    }

    @Override
    public Component getDisplayName() { return Component.translatable("container.rennelix.shield_generator"); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets the current values at the moment it opens.
        return new ShieldRadiusMenu(containerId, worldPosition, radius, color, pattern, lineWidth, friendlyPassthrough, blockedPlayers, ownerUUID);
    }

    /**
     * Fields are written in a fixed order, and the reading side must read them back in that same
     * order. The player list is prefixed with its count, and the owner is preceded by a presence
     * flag, so a missing owner writes only false.
     */
    public void writeScreenData(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(worldPosition);
        buf.writeInt(radius);
        buf.writeInt(color);
        buf.writeInt(pattern);
        buf.writeInt(lineWidth);
        buf.writeBoolean(friendlyPassthrough);
        buf.writeInt(blockedPlayers.size());
        for (UUID id : blockedPlayers) buf.writeUUID(id);
        buf.writeBoolean(ownerUUID != null);
        if (ownerUUID != null) buf.writeUUID(ownerUUID);
    }
}
