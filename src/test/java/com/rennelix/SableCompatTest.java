/*
 * Exercises the Sable integration for a radius-3 generator at GEN inside a sub-level plot. The
 * first test moves the sub-level and checks that the registered world centre follows on the next
 * tick. It also checks that protection, drawing at a partial tick and the saved sub-level UUID
 * follow. The second test places mobs, a projectile, a spawn and explosions at plot coordinates
 * and checks they are judged at their projected world positions. Outside any plot, positions are
 * tested as they stand. pose, shipWithGenerator, tick, at and drawnCentres are shared with
 * SableNotLoadedTest.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevel;
import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Sable loaded: a generator on a sub-level (plot 1000..1015, 60..70, 1000..1015) whose pose moves and turns. */
class SableCompatTest {
    /**
     * GEN is 4 east of the plot point 1000,64,1000. At pose(0, 0) its centre therefore sits at
     * world (4.5, 64.5, 0.5).
     */
    static final BlockPos GEN = new BlockPos(1004, 64, 1000);
    ServerPlayer steve;
    ServerLevel level;
    SubLevel ship;
    ShieldGeneratorBlockEntity gen;

    @BeforeEach
    void generatorOnASubLevel() {
        TestHost.load("sable");
        steve = TestHost.startWithLocalPlayer("Steve");
        level = steve.serverLevel();
        ship = shipWithGenerator(steve);
        gen = (ShieldGeneratorBlockEntity) level.getBlockEntity(GEN);
    }

    /** The plot point 1000,64,1000 sits at x,64,0, turned a quarter turn about y per turn. */
    static Pose3d pose(double x, int turns) {
        // Worked example for pose(20, 1): the block-centre offset (4.5, 0.5, 0.5) turned a quarter
        // about y becomes (0.5, 0.5, -4.5). Adding (20, 64, 0) gives the world centre (20.5, 64.5,
        // -4.5) checked below.
        return new Pose3d(new Vector3d(x, 64, 0), new Quaterniond().rotateY(turns * Math.PI / 2), new Vector3d(1000, 64, 1000));
    }

    static SubLevel shipWithGenerator(ServerPlayer player) {
        SubLevel s = SableCompanion.INSTANCE.createSubLevel(player.level(), new BlockPos(1000, 60, 1000), new BlockPos(1015, 70, 1015), pose(0, 0));
        // Radius 3 keeps the plot-coordinate tests within a few blocks. The single tick registers
        // the shield before the caller looks at it.
        TestHost.placePowered(player, GEN).setRadius(3);
        tick(player, 1);
        return s;
    }

    static void tick(ServerPlayer player, int n) { for (int i = 0; i < n; i++) player.getServer().tickServer(); }

    /**
     * The position is set before the entity is added, so it enters the level already in place.
     */
    static <T extends Entity> T at(T e, double x, double y, double z) { e.setPos(x, y, z); e.level().addFreshEntity(e); return e; }

    /** One client frame at partialTick: the centre of each drawn sphere fill, in world coordinates. */
    static Set<String> drawnCentres(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        mc.renderFrame(partialTick, 0, 0);
        Set<String> centres = new HashSet<>();
        for (BufferUploader.Draw d : BufferUploader.takeDraws()) {
            // Only triangle draws are the sphere fills; other modes are skipped.
            if (d.mode() != VertexFormat.Mode.TRIANGLES) continue;
            double[] s = new double[3];
            for (float[] v : d.mesh().vertices()) for (int i = 0; i < 3; i++) s[i] += v[i];
            int n = d.vertexCount();
            // The vertex average is relative to the camera. Adding the player position and the
            // standing eye height of 1.62 turns it into world coordinates.
            centres.add(new Vec3(s[0] / n + mc.player.getX(), s[1] / n + mc.player.getY() + 1.62, s[2] / n + mc.player.getZ()).toString());
        }
        return centres;
    }

    @Test
    void theShieldCentreFollowsTheSubLevelsPose() {
        ShieldDataManager mgr = ShieldDataManager.get(level);
        assertEquals("(4.50, 64.50, 0.50)", mgr.getWorldCenter(GEN).toString());
        BlockPos ground = new BlockPos(-40, 64, 0);
        ShieldGeneratorBlockEntity plain = TestHost.placePowered(steve, ground);
        ship.setPose(pose(20, 1));
        // The new pose is not seen until the next tick, so the centre still reads the old value.
        assertEquals("(4.50, 64.50, 0.50)", mgr.getWorldCenter(GEN).toString());
        // One mob stands at the new centre and the other at the old one, to show protection moving
        // with the sub-level.
        Mob inside = at(new Mob(level), 20.5, 64, -4.5), left = at(new Mob(level), 4.5, 64, 0.5);
        tick(steve, 1);
        assertEquals("(20.50, 64.50, -4.50)", mgr.getWorldCenter(GEN).toString());
        assertEquals("(-39.50, 64.50, 0.50)", mgr.getWorldCenter(ground).toString());
        assertNotNull(mgr.getShieldContaining(20.5, 64, -4.5));
        assertNull(mgr.getShieldContaining(4.5, 64, 0.5));
        tick(steve, 10);
        assertNotNull(inside.getEffect(MobEffects.DAMAGE_RESISTANCE));
        assertNull(left.getEffect(MobEffects.DAMAGE_RESISTANCE));
        // hurt returns false for the mob under the shield and true for the one the shield left
        // behind.
        assertFalse(inside.hurt(1));
        assertTrue(left.hurt(1));
        // half way from the old pose to the new: at x 10, turned an eighth
        assertEquals(Set.of("(13.54, 64.50, -2.83)", "(-39.50, 64.50, 0.50)"), drawnCentres(0.5f));
        // Only a generator on a sub-level saves the sub-level's UUID; the ground generator has no
        // such key.
        assertEquals(ship.getUniqueId(), gen.saveWithoutMetadata(level.registryAccess()).getUUID("SableSubLevelUUID"));
        assertFalse(plain.saveWithoutMetadata(level.registryAccess()).contains("SableSubLevelUUID"));
    }

    @Test
    void positionsOnTheSubLevelAreProjectedOutBeforeTheyAreTested() {
        ship.setPose(pose(20, 1));
        tick(steve, 1);
        // in the plot, 1 and 6 blocks from the generator
        Mob onShip = at(new Mob(level), 1005.5, 64, 1000.5), offShip = at(new Mob(level), 1010.5, 64, 1000.5);
        assertFalse(onShip.hurt(1));
        assertTrue(offShip.hurt(1));
        Projectile shot = at(new Projectile(level), 1005.5, 64, 1000.5);
        // A projectile inside the shield fails to hit a target outside it and is removed.
        assertFalse(shot.hit(offShip));
        assertTrue(shot.isRemoved());
        Monster spawned = new Monster(level);
        spawned.setPos(1005.5, 64, 1000.5);
        // A monster spawning at the projected point inside the shield is refused.
        assertFalse(level.spawn(spawned));

        BlockPos near = new BlockPos(1006, 64, 1000), far = new BlockPos(1009, 64, 1000);
        level.setBlock(near, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        level.setBlock(far, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // centred inside the shield: called off, even for the block outside it
        level.explode(null, 1006.5, 64.5, 1000.5, 3);
        assertFalse(level.getBlockState(far).isAir());
        // centred 4 from the generator: the start goes on, the detonation spares what is inside the shield
        steve.setPos(1005.5, 64, 1000.5);
        level.explode(null, 1008.5, 64.5, 1000.5, 2);
        assertFalse(level.getBlockState(near).isAir());
        assertTrue(level.getBlockState(far).isAir());
        // Steve, standing inside the shield, keeps full health while the mob 6 blocks out is
        // damaged.
        assertEquals(20, steve.getHealth());
        assertTrue(offShip.getHealth() < 19);
        // blocks outside any plot are tested where they are
        BlockPos worldNear = new BlockPos(22, 64, -5), worldFar = new BlockPos(25, 64, -5);
        level.setBlock(worldNear, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        level.setBlock(worldFar, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The shield centre is now (20.5, 64.5, -4.5). worldNear's centre lies 2 from it, inside
        // radius 3, while worldFar's lies 5 away and is destroyed.
        level.explode(null, 24.5, 64.5, -4.5, 2.5f);
        assertFalse(level.getBlockState(worldNear).isAir());
        assertTrue(level.getBlockState(worldFar).isAir());
    }
}
