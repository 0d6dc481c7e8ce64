// Stand-in for a Sable sub-level: a plot of blocks in a level, placed in the world by a pose that a run moves.
package dev.ryanhcode.sable.companion;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SubLevel implements SubLevelAccess {
    private final UUID id = UUID.randomUUID();
    private final Level level;
    private final BlockPos plotMin, plotMax;
    private Pose3d pose, previousPose;

    SubLevel(Level level, BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        this.level = level; this.plotMin = plotMin; this.plotMax = plotMax; this.pose = pose; this.previousPose = pose;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public Pose3dc logicalPose() { return pose; }

    /** Moves the sub-level; the pose it had is kept for interpolating frames. */
    public void setPose(Pose3d next) { previousPose = pose; pose = next; }

    boolean covers(Level l, BlockPos p) {
        boolean sameLevel = l == level || l instanceof ClientLevel c && c.getSource() == level;
        return sameLevel && p.getX() >= plotMin.getX() && p.getX() <= plotMax.getX() && p.getY() >= plotMin.getY() && p.getY() <= plotMax.getY()
            && p.getZ() >= plotMin.getZ() && p.getZ() <= plotMax.getZ();
    }

    ClientSubLevelAccess client() {
        return new ClientSubLevelAccess() {
            @Override public UUID getUniqueId() { return id; }
            @Override public Pose3dc logicalPose() { return pose; }
            @Override public Pose3dc renderPose(float partialTick) { return previousPose.lerp(pose, partialTick); }
        };
    }
}
