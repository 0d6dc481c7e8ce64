/*
 * Keeps per-level shield state as saved data: a map from each shield's centre block to its
 * settings, an optional compressed image per centre, and an unsaved map of live world-space
 * centres. A server level gets one shared instance from its data storage through get, and load and
 * save convert the maps to and from an NBT compound keyed by "x,y,z" strings. Shield changes mark
 * the data dirty and raise a global pending-sync flag, while image changes only mark it dirty.
 * Containment and movement checks measure from the live centre when one was recorded, otherwise
 * from the block centre.
 */
package com.rennelix;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class ShieldDataManager extends SavedData {

    private static final String NAME = "rennelix_shields";

    /**
     * Bytes are kept and written back as given; width and height travel beside them because
     * nothing here decodes the array.
     */
    public record ImageMeta(byte[] compressed, int width, int height) {}
    private final Map<BlockPos, ShieldInfo> activeShields = new HashMap<>();
    /**
     * Only shields are walked by save, so an image whose position has no shield entry is not
     * written to disk.
     */
    private final Map<BlockPos, ImageMeta> imagePositions = new HashMap<>();

    // ── Persistence ───────────────────────────────────────────────────────────

    public static SavedData.Factory<ShieldDataManager> factory() {
        // The constructor gives an empty manager when nothing is stored yet; load rebuilds one
        // from the stored tag.
        return new SavedData.Factory<>(ShieldDataManager::new, ShieldDataManager::load, null);
    }

    public static ShieldDataManager load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        ShieldDataManager mgr = new ShieldDataManager();
        CompoundTag shields = tag.getCompound("Shields");
        // Keys look like "10,-3,42" and become BlockPos(10, -3, 42); a key without exactly three
        // parts is skipped, and a non-integer part throws NumberFormatException, which drops just
        // that entry.
        for (String key : shields.getAllKeys()) {
            try {
                String[] parts = key.split(",");
                if (parts.length == 3) {
                    int x = Integer.parseInt(parts[0]);
                    int y = Integer.parseInt(parts[1]);
                    int z = Integer.parseInt(parts[2]);
                    CompoundTag data = shields.getCompound(key);
                    int radius = data.getInt("Radius");
                    // Missing fields fall back to defaults, so data written without them still
                    // loads.
                    int color  = data.contains("Color")   ? data.getInt("Color")   : 0x00CCFF;
                    int pattern = data.contains("Pattern") ? data.getInt("Pattern") : 0;
                    // Stored widths are clamped to 1..5, so 9 loads as 5 and 0 loads as 1.
                    int lw      = data.contains("LineWidth") ? Math.max(1, Math.min(5, data.getInt("LineWidth"))) : 1;
                    // An absent flag reads as true; a present flag is used as stored.
                    boolean fp  = !data.contains("FriendlyPassthrough") || data.getBoolean("FriendlyPassthrough");
                    // Load blocked players
                    Set<UUID> bp = new LinkedHashSet<>();
                    // A missing list leaves an empty set, matching save, which omits empty lists;
                    // LinkedHashSet keeps the stored order.
                    if (data.contains("BlockedPlayers")) {
                        ListTag bpList = data.getList("BlockedPlayers", Tag.TAG_COMPOUND);
                        for (int i = 0; i < bpList.size(); i++) {
                            bp.add(bpList.getCompound(i).getUUID("UUID"));
                        }
                    }
                    mgr.activeShields.put(new BlockPos(x, y, z), new ShieldInfo(radius, color, pattern, lw, fp, bp));
                    // Load image data if present
                    if (data.contains("ImgW") && data.contains("ImgH") && data.contains("Img")) {
                        int w = data.getInt("ImgW");
                        int h = data.getInt("ImgH");
                        byte[] compressed = data.getByteArray("Img");
                        mgr.imagePositions.put(new BlockPos(x, y, z), new ImageMeta(compressed, w, h));
                    }
                }
            } catch (NumberFormatException ignored) {}
        }
        return mgr;
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        CompoundTag shields = new CompoundTag();
        for (Map.Entry<BlockPos, ShieldInfo> entry : activeShields.entrySet()) {
            BlockPos pos = entry.getKey();
            // Same comma-separated format that load splits on.
            String key = pos.getX() + "," + pos.getY() + "," + pos.getZ();
            CompoundTag data = new CompoundTag();
            data.putInt("Radius",    entry.getValue().radius());
            data.putInt("Color",     entry.getValue().color());
            data.putInt("Pattern",   entry.getValue().pattern());
            data.putInt("LineWidth", entry.getValue().lineWidth());
            data.putBoolean("FriendlyPassthrough", entry.getValue().friendlyPassthrough());
            // Save blocked players only when there are any
            Set<UUID> bp = entry.getValue().blockedPlayers();
            if (bp != null && !bp.isEmpty()) {
                ListTag bpList = new ListTag();
                for (UUID id : bp) {
                    CompoundTag entry2 = new CompoundTag();
                    entry2.putUUID("UUID", id);
                    bpList.add(entry2);
                }
                data.put("BlockedPlayers", bpList);
            }
            // Save image if present
            ImageMeta img = imagePositions.get(entry.getKey());
            if (img != null) {
                data.putInt("ImgW", img.width());
                data.putInt("ImgH", img.height());
                data.putByteArray("Img", img.compressed());
            }
            shields.put(key, data);
        }
        tag.put("Shields", shields);
        return tag;
    }

    /**
     * computeIfAbsent returns the instance already cached for this level under NAME, or loads or
     * creates it, so every caller on the same server level shares one manager.
     */
    public static ShieldDataManager get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.getDataStorage()
                    .computeIfAbsent(factory(), NAME);
        }
        // Fallback for non-server levels: a fresh, unsaved instance
        return new ShieldDataManager();
    }

    // ── Shield management ─────────────────────────────────────────────────────

    public void addShield(BlockPos center, int radius, int color, int pattern, int lineWidth, boolean friendlyPassthrough, Set<UUID> blockedPlayers) {
        // The position is made immutable and the set copied, so later changes to the caller's
        // BlockPos or set cannot alter a stored shield; a null set becomes empty.
        activeShields.put(center.immutable(), new ShieldInfo(radius, color, pattern, lineWidth, friendlyPassthrough,
            blockedPlayers != null ? new LinkedHashSet<>(blockedPlayers) : new LinkedHashSet<>()));
        setDirty();
        syncToClients();
    }

    /**
     * Changes only the radius of an existing shield and keeps its other settings; a new position
     * gets colour 0x00CCFF, pattern 0, width 1, passthrough off and no blocked players.
     */
    public void addShield(BlockPos center, int radius) {
        ShieldInfo existing = activeShields.get(center);
        int color   = existing != null ? existing.color()     : 0x00CCFF;
        int pattern = existing != null ? existing.pattern()   : 0;
        int lw      = existing != null ? existing.lineWidth() : 1;
        boolean fp  = existing != null ? existing.friendlyPassthrough() : false;
        Set<UUID> bp = existing != null ? existing.blockedPlayers() : new LinkedHashSet<>();
        addShield(center, radius, color, pattern, lw, fp, bp);
    }

    public void removeShield(BlockPos center) {
        activeShields.remove(center);
        imagePositions.remove(center);
        // Clearing the live centre too means a later shield at the same key starts from the block
        // centre rather than a stale position.
        worldCenters.remove(center);
        setDirty();
        syncToClients();
    }

    /**
     * Unlike the shield mutators, this does not raise the sync flag.
     */
    public void registerImage(BlockPos pos, byte[] compressed, int width, int height) {
        imagePositions.put(pos.immutable(), new ImageMeta(compressed, width, height));
        setDirty();
    }
    public void clearImage(BlockPos pos) {
        imagePositions.remove(pos);
        setDirty();
    }
    /**
     * The live map is returned, so edits made through it skip setDirty and are saved only when
     * something else marks the data dirty.
     */
    public Map<BlockPos, ImageMeta> getImagePositions() { return imagePositions; }


    public boolean isActiveAt(BlockPos pos) {
        return activeShields.containsKey(pos);
    }

    /** All active shields. */
    public Map<BlockPos, ShieldInfo> getAllShields() {
        return activeShields;
    }

    /** Returns the first shield whose sphere contains (x,y,z), or null. */
    public ShieldInfo getShieldContaining(double x, double y, double z) {
        for (Map.Entry<BlockPos, ShieldInfo> entry : activeShields.entrySet()) {
            BlockPos key = entry.getKey();
            ShieldInfo info = entry.getValue();
            Vec3 wc = getWorldCenter(key);
            double dx = x - wc.x;
            double dy = y - wc.y;
            double dz = z - wc.z;
            double distSq = dx*dx + dy*dy + dz*dz;
            if (distSq <= (double) info.radius() * info.radius()) return info;
        }
        return null;
    }

    /** Returns true if this player is blocked from a shield containing (x,y,z). */
    public boolean isPlayerBlockedFromShield(double x, double y, double z, UUID playerId) {
        ShieldInfo info = getShieldContaining(x, y, z);
        if (info == null) return false;
        return info.isPlayerBlocked(playerId);
    }

    /**
     * Only the two endpoints are compared per shield; radius 3 with from at distance 2 (inside)
     * and to at distance 4 (outside) returns true, while two ends on the same side return false
     * for that shield.
     */
    public boolean shouldBlockMovement(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        for (Map.Entry<BlockPos, ShieldInfo> entry : activeShields.entrySet()) {
            BlockPos key = entry.getKey();
            int radius = entry.getValue().radius();

            Vec3 wc = getWorldCenter(key);
            double rSq = (double)radius * radius;
            double fromDistSq = distSq(fromX, fromY, fromZ, wc.x, wc.y, wc.z);
            double toDistSq   = distSq(toX,   toY,   toZ,   wc.x, wc.y, wc.z);
            boolean fromInside = fromDistSq <= rSq;
            boolean toInside   = toDistSq   <= rSq;
            if (fromInside != toInside) return true;   // crossing — block it
        }
        return false;
    }

    // ── Sync ──────────────────────────────────────────────────────────────────

    private void syncToClients() {
        // Only raises the shared RenneLix.pendingSync flag; nothing is sent from this method.
        RenneLix.pendingSync = true;
    }

    public void syncToPlayer(ServerPlayer player) {
        // The packet is built from the shield map alone; images and live centres are not passed to
        // it here.
        ShieldSyncPacket packet = new ShieldSyncPacket(activeShields);
        PacketDistributor.sendToPlayer(player, packet);
    }

    // ── Helper ────────────────────────────────────────────────────────────────

    private static double distSq(double x1, double y1, double z1,
                                  double x2, double y2, double z2) {
        // Squared distance avoids a square root and is compared against radius squared by the
        // callers.
        double dx = x1 - x2, dy = y1 - y2, dz = z1 - z2;
        return dx*dx + dy*dy + dz*dz;
    }

    // ── Inner record ──────────────────────────────────────────────────────────

    public record ShieldInfo(int radius, int color, int pattern, int lineWidth, boolean friendlyPassthrough, Set<UUID> blockedPlayers) {
        /**
         * Exact UUID membership in the set stored with this shield.
         */
        public boolean isPlayerBlocked(UUID playerId) {
            return blockedPlayers.contains(playerId);
        }
    }

    // Live world-space sphere centre per shield. Not persisted.
    private final Map<BlockPos, Vec3> worldCenters = new HashMap<>();

    /**
     * The key is made immutable; the stored centre replaces the block-centre fallback until
     * removed.
     */
    public void updateWorldCenter(BlockPos key, Vec3 worldCenter) {
        worldCenters.put(key.immutable(), worldCenter);
    }

    public Vec3 getWorldCenter(BlockPos key) {
        // Lookup by position equality, so any BlockPos with the same coordinates finds the entry.
        Vec3 cached = worldCenters.get(key);
        if (cached != null) return cached;
        // Fallback: centre of the block when no live centre is known
        return new Vec3(key.getX() + 0.5, key.getY() + 0.5, key.getZ() + 0.5);
    }

    /**
     * The shield itself stays; its checks revert to the block centre.
     */
    public void removeWorldCenter(BlockPos key) {
        worldCenters.remove(key);
    }

}
