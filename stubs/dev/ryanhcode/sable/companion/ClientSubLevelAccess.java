// Stand-in for Sable's ClientSubLevelAccess: a sub-level as the client sees it, with its pose interpolated for a frame.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess extends SubLevelAccess {
    Pose3dc renderPose(float partialTick);
}
