// Stand-in for Sable's SubLevelAccess: a moving sub-level, by id and logical pose.
package dev.ryanhcode.sable.companion;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevelAccess {
    UUID getUniqueId();

    Pose3dc logicalPose();
}
