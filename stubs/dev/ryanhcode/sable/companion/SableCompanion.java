// Stand-in for Sable's companion API: finds the sub-level holding a block or position and maps positions out of it.
package dev.ryanhcode.sable.companion;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();
    private final List<SubLevel> subLevels = new ArrayList<>();

    /** A new sub-level over the plot from plotMin to plotMax (inclusive) of the level. */
    public SubLevel createSubLevel(Level level, BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        SubLevel subLevel = new SubLevel(level, plotMin, plotMax, pose);
        subLevels.add(subLevel);
        return subLevel;
    }

    @Nullable public SubLevelAccess getContaining(BlockEntity be) { return getContaining(be.getLevel(), be.getBlockPos()); }
    @Nullable public SubLevelAccess getContaining(Level level, Vec3 pos) { return getContaining(level, BlockPos.containing(pos.x, pos.y, pos.z)); }

    /** On a client level the sub-level is given as the client sees it. */
    @Nullable
    public SubLevelAccess getContaining(Level level, BlockPos pos) {
        for (SubLevel s : subLevels) if (s.covers(level, pos)) return level.isClientSide() ? s.client() : s;
        return null;
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevelAccess s = getContaining(level, pos);
        return s == null ? pos : s.logicalPose().transformPosition(pos);
    }

    public double distanceSquaredWithSubLevels(Level level, Vec3 a, Vec3 b) {
        return projectOutOfSubLevel(level, a).distanceToSqr(projectOutOfSubLevel(level, b));
    }
}
