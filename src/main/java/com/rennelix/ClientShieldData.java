/*
 * Keeps the client's map of active shields, keyed by center block position. updateShields replaces
 * the whole map, while addShield and removeShield edit single entries. isInsideShield tests points
 * against spheres centered on block centers. getActiveShields returns the live map itself, not a
 * copy.
 */
package com.rennelix;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public class ClientShieldData {
    private static final Map<BlockPos, ShieldDataManager.ShieldInfo> activeShields = new HashMap<>();

    public static void updateShields(Map<BlockPos, ShieldDataManager.ShieldInfo> shields) {
        activeShields.clear();
        activeShields.putAll(shields);
    }

    public static void addShield(BlockPos pos, int radius, int color, int pattern,
                                  int lineWidth, boolean friendlyPassthrough, Set<UUID> blockedPlayers) {
        // immutable() keeps a mutable position from changing the key after insertion; a null
        // blocked set is stored as an empty one.
        activeShields.put(pos.immutable(),
            new ShieldDataManager.ShieldInfo(radius, color, pattern, lineWidth, friendlyPassthrough,
                blockedPlayers != null ? new LinkedHashSet<>(blockedPlayers) : new LinkedHashSet<>()));
    }

    public static void removeShield(BlockPos pos) {
        activeShields.remove(pos);
    }

    public static Map<BlockPos, ShieldDataManager.ShieldInfo> getActiveShields() {
        return activeShields;
    }

    public static boolean isEmpty() {
        return activeShields.isEmpty();
    }

    public static boolean isInsideShield(double x, double y, double z) {
        for (var entry : activeShields.entrySet()) {
            BlockPos center = entry.getKey();
            int radius = entry.getValue().radius();
            double dx = x - (center.getX() + 0.5);
            double dy = y - (center.getY() + 0.5);
            double dz = z - (center.getZ() + 0.5);
            // Squared distance is compared to radius squared: with center (0,0,0) and radius 2,
            // the point (2.5,0.5,0.5) gives dx=2, 4 <= 4, so it counts as inside.
            if (dx * dx + dy * dy + dz * dz <= (double) radius * radius) return true;
        }
        return false;
    }
}
