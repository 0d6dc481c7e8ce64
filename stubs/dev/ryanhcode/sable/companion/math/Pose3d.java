// Stand-in for Sable's pose: the plot point `rotationPoint` sits at `position` in the world, turned by `orientation`.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

import net.minecraft.world.phys.Vec3;

public record Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) implements Pose3dc {
    @Override
    public Vec3 transformPosition(Vec3 p) {
        Vector3d v = orientation.transform(new Vector3d(p.x, p.y, p.z).sub(rotationPoint)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    /** The pose a fraction t of the way from this one to next. */
    public Pose3d lerp(Pose3d next, double t) {
        return new Pose3d(new Vector3d(position).lerp(next.position, t), new Quaterniond(orientation).slerp(next.orientation, t), rotationPoint);
    }
}
