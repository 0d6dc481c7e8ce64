// Stand-in for Minecraft's Explosion: its centre and the block positions it is to blow up.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Vec3 center;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(double x, double y, double z) { this.center = new Vec3(x, y, z); }

    public Vec3 center() { return center; }
    public List<BlockPos> getToBlow() { return toBlow; }
}
