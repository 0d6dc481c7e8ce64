/*
 * Runs the shared sub-level setup without Sable loaded. The generator then keeps its plot block
 * centre: the pose change moves neither the centre, the protected spot, the drawn sphere nor the
 * saved data.
 */
package com.rennelix;

import static com.rennelix.SableCompatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import dev.ryanhcode.sable.companion.SubLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

class SableNotLoadedTest {
    @Test
    void withoutSableAGeneratorInAPlotUsesItsBlockCentre() {
        TestHost.load();
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerLevel level = steve.serverLevel();
        SubLevel ship = shipWithGenerator(steve);
        ship.setPose(pose(20, 1));
        tick(steve, 1);
        // The centre stays at the plot block centre even after a pose change and a tick.
        assertEquals("(1004.50, 64.50, 1000.50)", ShieldDataManager.get(level).getWorldCenter(GEN).toString());
        assertFalse(at(new Mob(level), 1005.5, 64, 1000.5).hurt(1));
        // A mob at the position the pose would give is not protected.
        assertTrue(at(new Mob(level), 20.5, 64, -4.5).hurt(1));
        assertEquals(Set.of("(1004.50, 64.50, 1000.50)"), drawnCentres(0.5f));
        assertFalse(level.getBlockEntity(GEN).saveWithoutMetadata(level.registryAccess()).contains("SableSubLevelUUID"));
    }
}
