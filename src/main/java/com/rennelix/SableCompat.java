/*
 * Thin wrappers over SableCompanion for blocks that may sit on a Sable sub-level. Each wrapper
 * catches every Throwable, so a missing class or a failing call falls back to a default: null or
 * false for queries, the unchanged input for coordinate conversions, and plain squared distance
 * for distances. Block positions become world positions by taking the block centre (+0.5 on each
 * axis) in sub-level space and mapping it through the sub-level pose. The logical pose is used for
 * game logic and the interpolated render pose for drawing. getShieldCenter and
 * getShieldRenderCenter build on these and fall back to the block's own centre.
 */
package com.rennelix;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;

/**
 * Sable 物理引擎兼容层。
 * 封装 Sable API 调用。
 * 用 Throwable 捕获一切异常，避免 Sable 依赖缺失时崩溃。
 */
public class SableCompat {

    /**
     * 判断方块实体是否属于某个子层级。
     */
    public static boolean isInSubLevel(BlockEntity be) {
        try {
            // A null result means the block entity is not on any sub-level.
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            return access != null;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * 将子层级方块中心转换为全局世界坐标。
     * 如果该方块不是子层级的一部分，返回 null。
     */
    public static Vec3 getGlobalPos(BlockEntity be) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            if (access == null) return null;
            Pose3dc pose = access.logicalPose();
            // Block centre in the sub-level's own coordinates: block (3, 64, -2) gives (3.5, 64.5,
            // -1.5) before the pose maps it into the world.
            Vec3 local = new Vec3(be.getBlockPos().getX() + 0.5, be.getBlockPos().getY() + 0.5, be.getBlockPos().getZ() + 0.5);
            return pose.transformPosition(local);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * 将局部坐标转为全局坐标。
     *
     * 使用 SableCompanion.getContaining(Level, Position) 查询关联。
     * logicalPose().transformPosition(localPos) 执行局部→全局变换。
     */
    public static Vec3 localToGlobal(Level level, Vec3 localPos) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(level, localPos);
            // A position outside any sub-level is already global and comes back unchanged, as it
            // also does on failure.
            if (access == null) return localPos;
            return access.logicalPose().transformPosition(localPos);
        } catch (Throwable ignored) {}
        return localPos;
    }

    /**
     * 获取子层级方块的朝向。
     * 返回 logicalPose 中的 orientation 四元数。
     */
    public static Quaterniondc getOrientation(BlockEntity be) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            if (access == null) return null;
            // Returns only the rotation of the logical pose; getLogicalPose returns rotation and
            // position together.
            return access.logicalPose().orientation();
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * 获取完整的 Pose3dc，包含位置和朝向。
     */
    public static Pose3dc getLogicalPose(BlockEntity be) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            if (access == null) return null;
            return access.logicalPose();
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * 获取子层级方块在渲染帧的插值三维位置。
     * 客户端使用插值渲染位姿，否则回退到逻辑位置。
     */
    public static Vec3 getRenderPos(BlockEntity be, float partialTick) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            if (access == null) return null;
            // Only client-side access offers a render pose; partialTick selects the in-between
            // state drawn in this frame.
            if (access instanceof ClientSubLevelAccess clientAccess) {
                Pose3dc pose = clientAccess.renderPose(partialTick);
                Vec3 local = new Vec3(
                        be.getBlockPos().getX() + 0.5,
                        be.getBlockPos().getY() + 0.5,
                        be.getBlockPos().getZ() + 0.5);
                return pose.transformPosition(local);
            }
            // 非客户端回退到逻辑位置
            return getGlobalPos(be);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * 获取子层级方块在渲染帧的插值 Pose3dc。
     * 包含插值后的朝向四元数和位置。
     */
    public static Pose3dc getRenderPose(BlockEntity be, float partialTick) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            if (access == null) return null;
            if (access instanceof ClientSubLevelAccess clientAccess) {
                return clientAccess.renderPose(partialTick);
            }
            // 非客户端回退到逻辑 Pose3dc
            return access.logicalPose();
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * 考虑子层级变换的距离平方计算。
     *
     * 使用 SableCompanion.distanceSquaredWithSubLevels(level, a, b)
     */
    public static double distanceSquared(Level level, Vec3 a, Vec3 b) {
        try {
            // Sable can allow for either point lying on a sub-level. The fallback ignores
            // sub-levels, so (0,0,0) to (3,4,0) gives 25.
            return SableCompanion.INSTANCE.distanceSquaredWithSubLevels(level, a, b);
        } catch (Throwable ignored) {}
        return a.distanceToSqr(b);
    }

    /**
     * 判断一个方块位置是否属于某个子层级。
     *
     * 通过 getContaining(Level, BlockPos) 检查是否关联到子层级。
     */
    public static boolean isInPlotGrid(Level level, BlockPos pos) {
        try {
            return SableCompanion.INSTANCE.getContaining(level, pos) != null;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * 复合查询：获取护盾发生器的全局位置。
     * 优先使用 SableCompanion，失败则回退到原版坐标（+0.5）。
     */
    public static Vec3 getShieldCenter(BlockEntity be) {
        // A null from getGlobalPos covers both a block that is not on a sub-level and a failed
        // Sable call; in either case the vanilla block centre is used.
        Vec3 global = getGlobalPos(be);
        if (global != null) return global;
        BlockPos pos = be.getBlockPos();
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /**
     * 获取护盾发生器在渲染帧的插值位置。
     * 失败则回退到原版方块中心坐标（+0.5）。
     */
    public static Vec3 getShieldRenderCenter(BlockEntity be, float partialTick) {
        // Uses the same fallback as getShieldCenter, but prefers the interpolated render position
        // when it is available.
        Vec3 renderPos = getRenderPos(be, partialTick);
        if (renderPos != null) return renderPos;
        BlockPos pos = be.getBlockPos();
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /**
     * 获取方块实体所属子层级的 UUID，不在子层级中时返回 null。
     */
    public static UUID getSubLevelUUID(BlockEntity be) {
        try {
            SubLevelAccess access = SableCompanion.INSTANCE.getContaining(be);
            if (access == null) return null;
            return access.getUniqueId();
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * 将位置投影出子层级。
     */
    public static Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        try {
            // The result comes from Sable; on failure the position is returned unchanged.
            return SableCompanion.INSTANCE.projectOutOfSubLevel(level, pos);
        } catch (Throwable ignored) {}
        return pos;
    }
}
