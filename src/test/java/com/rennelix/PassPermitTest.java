/*
 * Uses the pass permit on players and mobs, then checks the stored block and allow sets, the chat
 * replies, and where a server tick leaves an entity placed inside a shield. A, B and C are powered
 * generators: A and B belong to the permit user, and C belongs to another player in the player
 * test. blocked checks that the block entity and the registered shield info agree before
 * returning. passthrough opens each settings menu before sending a packet, because a packet for a
 * generator whose settings are not open changes nothing.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

class PassPermitTest {
    /**
     * The generators are 200 apart, so radius-32 shields never overlap and each test point lies in
     * exactly one shield.
     */
    private static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(200, 64, 0), C = new BlockPos(400, 64, 0);

    /** The user right-clicks the target holding the permit. */
    private static InteractionResult use(Player user, Entity target) {
        // A fresh permit each time makes every use independent of what earlier uses did to the
        // stack.
        user.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RenneLix.SHIELD_PASS_PERMIT.get()));
        return user.interactOn(target, InteractionHand.MAIN_HAND);
    }

    /** Puts the entity 3 blocks east of the centre of the generator at pos, moving east. */
    private static void inside(Entity e, BlockPos pos) {
        // pos.getX() + 3.5 is 3 east of the block centre at getX() + 0.5, at the centre's height,
        // so dist returns exactly 3 before any tick.
        e.setPos(pos.getX() + 3.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        e.setDeltaMovement(0.2, 0, 0);
    }

    /** The owner turns friendly passthrough off or on for A and B on their settings screens, through the packet the screen sends. */
    private static void passthrough(ServerPlayer owner, boolean on) {
        for (BlockPos p : List.of(A, B)) {
            TestHost.rightClick(owner, p);
            // The packet sets radius 32, colour 0x00CCFF, pattern 0, width 1 and an empty blocked
            // set along with the passthrough flag.
            PacketDistributor.sendToServer(new ShieldRadiusPacket(p, 32, 0x00CCFF, 0, 1, on, Set.of()));
        }
    }

    private static double dist(Entity e, BlockPos pos) { return e.position().distanceTo(pos.getCenter()); }

    private static boolean blocked(ServerPlayer owner, BlockPos pos, UUID id) {
        ShieldGeneratorBlockEntity be = (ShieldGeneratorBlockEntity) owner.level().getBlockEntity(pos);
        boolean info = ShieldDataManager.get(owner.level()).getAllShields().get(pos).isPlayerBlocked(id);
        assertEquals(be.isPlayerBlocked(id), info, "block entity and shield info disagree at " + pos);
        return info;
    }

    @Test
    void permitOnAPlayerTogglesHisBlockOnAllTheUsersShields() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerPlayer alex = TestHost.join(steve.serverLevel(), "Alex"), bob = TestHost.join(steve.serverLevel(), "Bob");
        TestHost.placePowered(steve, A);
        TestHost.placePowered(steve, B);
        TestHost.placePowered(alex, C);

        assertEquals(InteractionResult.SUCCESS, use(steve, bob));
        // Only Steve's shields A and B gain Bob. C belongs to Alex and is left alone.
        assertTrue(blocked(steve, A, bob.getUUID()) && blocked(steve, B, bob.getUUID()));
        assertFalse(blocked(steve, C, bob.getUUID()));
        assertEquals("§c已禁止 Bob 通过你的所有护盾", steve.getLastMessage().getString());
        assertEquals("§c你已被禁止通过所有护盾", bob.getLastMessage().getString());
        inside(bob, B);
        steve.getServer().tickServer();
        // A blocked player moved inside is pushed out to 33, one block past radius 32.
        assertEquals(33, dist(bob, B), 1e-9);
        inside(bob, C);
        steve.getServer().tickServer();
        // Bob is not blocked at Alex's shield, so he stays 3 from its centre.
        assertEquals(3, dist(bob, C), 1e-9);

        // A second use on the same player undoes the block on all of the user's shields.
        assertEquals(InteractionResult.SUCCESS, use(steve, bob));
        assertFalse(blocked(steve, A, bob.getUUID()) || blocked(steve, B, bob.getUUID()));
        assertEquals("§a已允许 Bob 通过你的所有护盾", steve.getLastMessage().getString());
        assertEquals("§a你已被允许通过所有护盾", bob.getLastMessage().getString());
        inside(bob, A);
        steve.getServer().tickServer();
        assertEquals(3, dist(bob, A), 1e-9);
    }

    @Test
    void permitOnAMobBlocksOrAllowsItByTheFirstShieldsPassthroughAndPushesItOut() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ShieldGeneratorBlockEntity a = TestHost.placePowered(steve, A), b = TestHost.placePowered(steve, B);
        Mob mob = new Mob(steve.level());
        steve.level().addFreshEntity(mob);
        UUID id = mob.getUUID();
        inside(mob, A);
        // With passthrough on, the first use on a mob inside A blocks it on both shields. It also
        // moves the mob out to 33 and stops it.
        assertEquals(InteractionResult.SUCCESS, use(steve, mob));
        assertTrue(!a.isMobAllowed(id) && !b.isMobAllowed(id) && a.isMobBlocked(id) && b.isMobBlocked(id));
        assertEquals(33, dist(mob, A), 1e-9);
        assertEquals(Vec3.ZERO, mob.getDeltaMovement());
        assertEquals("§c已取消 Mob 在所有护盾的通行证", steve.getLastMessage().getString());

        // The next use flips the mob from blocked to allowed on both shields.
        use(steve, mob);
        assertTrue(a.isMobAllowed(id) && b.isMobAllowed(id) && !a.isMobBlocked(id) && !b.isMobBlocked(id));
        assertEquals("§a已授予 Mob 在所有护盾的通行证", steve.getLastMessage().getString());

        passthrough(steve, false);
        inside(mob, B);
        use(steve, mob);
        // With passthrough off, the use clears both sets rather than blocking. The mob is still
        // pushed out of B, since passthrough off stops every mob.
        assertTrue(!a.isMobAllowed(id) && !b.isMobAllowed(id) && !a.isMobBlocked(id) && !b.isMobBlocked(id));
        assertEquals(33, dist(mob, B), 1e-9);
        assertEquals(Vec3.ZERO, mob.getDeltaMovement());

        inside(mob, A);
        // Used again from inside A, the mob is allowed on both shields and stays 3 from the
        // centre.
        use(steve, mob);
        assertTrue(a.isMobAllowed(id) && b.isMobAllowed(id) && !a.isMobBlocked(id) && !b.isMobBlocked(id));
        assertEquals(3, dist(mob, A), 1e-9);
    }

    @Test
    void permitFailsWithoutAnActiveShieldOrOnOneselfAndDoesNothingOnTheClient() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerPlayer bob = TestHost.join(steve.serverLevel(), "Bob");
        // An unpowered generator does not count as active, so the permit fails and records
        // nothing.
        ShieldGeneratorBlockEntity unpowered = TestHost.place(steve, A);
        assertEquals(InteractionResult.FAIL, use(steve, bob));
        assertEquals("§c你没有放置过任何活跃的护盾发生器", steve.getLastMessage().getString());
        assertFalse(unpowered.isPlayerBlocked(bob.getUUID()));

        ShieldGeneratorBlockEntity b = TestHost.placePowered(steve, B);
        // Using the permit on oneself fails even with an active shield, leaving the blocked set
        // empty.
        assertEquals(InteractionResult.FAIL, use(steve, steve));
        assertEquals("§c不能对自己使用通行证", steve.getLastMessage().getString());
        assertTrue(b.getBlockedPlayers().isEmpty());

        Minecraft mc = Minecraft.getInstance();
        Player bobOnClient = mc.level.players().stream().filter(p -> p.getName().getString().equals("Bob")).findFirst().orElseThrow();
        // On the client the use reports SUCCESS but changes no server state and sends no message
        // to either player.
        assertEquals(InteractionResult.SUCCESS, use(mc.player, bobOnClient));
        assertFalse(blocked(steve, B, bob.getUUID()));
        assertNull(mc.player.getLastMessage());
        assertNull(bob.getLastMessage());
    }
}
