// Stand-in for Sable's Pose3dc: a read-only pose that maps plot coordinates to world coordinates.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;

import net.minecraft.world.phys.Vec3;

public interface Pose3dc {
    Quaterniondc orientation();

    Vec3 transformPosition(Vec3 plotPosition);
}
