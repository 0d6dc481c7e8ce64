/*
 * Checks the shield's event handling through the events the host posts: damage, spawns,
 * explosions, projectile hits, the per-tick push at the edge and permit interactions on a mob.
 * JUnit builds a new instance for each test, so the field initializers give every test its own
 * owner, his level and a radius-8 generator. Tests place entities along x from C with at, which
 * only moves them, or with in, which also adds them so that level.tick moves them. The checks read
 * positions, health and event results.
 */
package com.rennelix;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract;

/** ShieldEventHandler through the events the host posts: a powered generator at (0,64,0), radius 8, centre C. */
class ShieldEventsTest {
    /**
     * The block's centre, from which every dx is measured; dx 8 lies exactly on the radius.
     */
    static final Vec3 C = new Vec3(0.5, 64.5, 0.5);
    final ServerPlayer owner = TestHost.startWithLocalPlayer("Owner");
    final ServerLevel level = owner.serverLevel();
    /**
     * Declared after owner and level because shield() places the generator for owner; reordering
     * these fields would use owner before it is set.
     */
    final ShieldGeneratorBlockEntity gen = shield(new BlockPos(0, 64, 0));

    /**
     * Places a powered generator for owner and sets radius 8. A second call gives the overlapping
     * shield in the passthrough test.
     */
    ShieldGeneratorBlockEntity shield(BlockPos pos) {
        ShieldGeneratorBlockEntity be = TestHost.placePowered(owner, pos);
        be.setRadius(8);
        return be;
    }

    /**
     * Only moves the entity and leaves the level alone, enough where hurt, spawn or hit is called
     * directly. in adds it so the tick tests move it.
     */
    static <T extends Entity> T at(T e, double dx) { e.setPos(C.x + dx, C.y, C.z); return e; }
    <T extends Entity> T in(T e, double dx) { level.addFreshEntity(at(e, dx)); return e; }

    /**
     * Joins the same level as owner, so the handler sees this player beside the generator.
     */
    ServerPlayer player(String name) { return TestHost.join(level, name); }

    /**
     * Passes when the entity stands within 1e-9 of C shifted by the given offset.
     */
    static void assertAt(Entity e, double dx, double dy, double dz) {
        assertEquals(0, e.position().distanceTo(C.add(dx, dy, dz)), 1e-9, "at " + e.position());
    }

    @Test
    void insideAShieldMobsTakeNoDamageAndDoNotSpawnWhilePlayersAndTheOutsideDo() {
        // At dx 8 the monster is on the edge and still counts as inside: hurt returns false and
        // its health stays 20.
        Monster edge = at(new Monster(level), 8);
        Mob friend = at(new Mob(level), 3);
        assertFalse(edge.hurt(5));
        assertFalse(friend.hurt(5));
        assertEquals(20, edge.getHealth());
        // Players are not protected: the owner at dx 3 takes the 5 damage (20 to 15). A monster at
        // dx 9 is outside and is hurt too.
        assertTrue(at(owner, 3).hurt(5));
        assertTrue(at(new Monster(level), 9).hurt(5));
        assertEquals(15, owner.getHealth());

        // Inside, a monster's spawn is refused and a plain mob's is allowed while friendly
        // passthrough is on. Turning passthrough off refuses the mob as well.
        assertFalse(level.spawn(at(new Monster(level), 3)));
        assertTrue(level.spawn(at(new Mob(level), 3)));
        assertTrue(level.spawn(at(new Monster(level), 9)));
        gen.setFriendlyPassthrough(false);
        assertFalse(level.spawn(at(new Mob(level), 3)));
    }

    @Test
    void explosionsCentredInsideAreCancelledAndOnesOutsideSpareWhatIsInside() {
        // Block centres lie 9, 8 and 9 from C, so only centreIn is inside radius 8.
        BlockPos beyondEdge = new BlockPos(9, 64, 0), centreIn = new BlockPos(-8, 64, 0), out = new BlockPos(-9, 64, 0);
        for (BlockPos p : new BlockPos[] {beyondEdge, centreIn, out}) level.setBlock(p, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        ServerPlayer alex = at(player("Alex"), 10);
        // The blast is centred at dx 7, inside the shield, so it is cancelled outright: even the
        // block outside and Alex at dx 10 are untouched.
        level.explode(null, C.x + 7, C.y, C.z, 3);
        assertFalse(level.getBlockState(beyondEdge).isAir());
        assertEquals(20, alex.getHealth());

        // Players take damage in a shield, so only the trimmed list keeps the owner whole.
        at(owner, -6);
        at(alex, -12);
        // Centred at dx -11, outside, the blast goes ahead. It breaks the block 9 out and hurts
        // Alex at dx -12 but spares what is within 8.
        level.explode(null, C.x - 11, C.y, C.z, 3);
        assertFalse(level.getBlockState(centreIn).isAir()); // its corner is outside, its centre inside
        assertTrue(level.getBlockState(out).isAir());
        assertEquals(20, owner.getHealth());
        assertTrue(alex.getHealth() < 20);
    }

    @Test
    void projectilesOfNonPlayersAreStoppedWithinTheSquaredRadiusPlusFour() {
        ServerPlayer target = player("Alex");
        // Squared distances against 8² + 4 = 68: 8.2² = 67.24 is stopped, 8.3² = 68.89 is not.
        Projectile byMob = at(new Projectile(level), 8.2), unowned = at(new Projectile(level), -8.2);
        Projectile byPlayer = at(new Projectile(level), 0), far = at(new Projectile(level), 8.3);
        byMob.setOwner(new Monster(level));
        far.setOwner(new Monster(level));
        byPlayer.setOwner(owner);
        // The mob's arrow and the arrow with no owner both miss and are removed. The player's
        // arrow and the far one land, taking the target from 20 to 12.
        assertFalse(byMob.hit(target));
        assertFalse(unowned.hit(target));
        assertTrue(byMob.isRemoved() && unowned.isRemoved());
        assertEquals(20, target.getHealth());
        assertTrue(byPlayer.hit(target));
        assertTrue(far.hit(target));
        assertEquals(12, target.getHealth());
    }

    @Test
    void mobsAreKeptOutAndOtherEntitiesKeptInAtTheEdge() {
        // Placed with in, so level.tick moves them after the handler runs.
        Monster inside = in(new Monster(level), 3), allowed = in(new Monster(level), -3);
        Monster crossing = in(new Monster(level), 9.5), passing = in(new Monster(level), -9.5);
        Projectile leaving = in(new Projectile(level), 7);
        // Only allowed is on the allow list, so it may stay inside while inside is pushed out.
        gen.addAllowedMob(allowed.getUUID());
        inside.setDeltaMovement(0.2, 0.1, 0);
        crossing.setDeltaMovement(-3, 0.5, 2);
        passing.setDeltaMovement(0, 0, 1);
        leaving.setDeltaMovement(2, 0.5, 0);
        level.tick(); // the handler, then each entity moves by its motion
        // The inside monster ends at radius + 1 with its motion zeroed, so its 0.2 push went
        // nowhere.
        assertAt(inside, 9, 0, 0);
        assertEquals(Vec3.ZERO, inside.getDeltaMovement());
        assertAt(allowed, -3, 0, 0);
        // Crossing started at 9.5 moving inward. It ends 8.3 out along its bearing from C, with
        // only a 0.05 rise left, which the move after the handler adds to y.
        assertAt(crossing, 8.3, 0.05, 0); // on its bearing, not its path
        assertEquals(new Vec3(0, 0.05, 0), crossing.getDeltaMovement());
        // Passing moves along z and stays outside, so it moves freely.
        assertAt(passing, -9.5, 0, 1);
        // The projectile would reach dx 9. It ends at 7.7, 0.3 inside the edge, mirroring
        // crossing's 8.3 just outside.
        assertAt(leaving, 7.7, 0.05, 0);
    }

    @Test
    void friendlyMobsNearAPassthroughShieldAreLeftAloneUnlessAGeneratorBlocksThem() {
        // Centre at dx 14, 6 from ours, so the two radius-8 spheres overlap between dx 6 and 8.
        ShieldGeneratorBlockEntity b = shield(new BlockPos(14, 64, 0)); // overlaps ours, lets no friendly mob pass
        b.setFriendlyPassthrough(false);
        Mob free = in(new Mob(level), 9.5), blockedByB = in(new Mob(level), 9.5), blockedByOurs = in(new Mob(level), -5);
        b.addBlockedMob(blockedByB.getUUID());
        gen.addBlockedMob(blockedByOurs.getUUID());
        level.tick();
        // At dx 9.5 the unblocked mob is left where it stands.
        assertAt(free, 9.5, 0, 0);
        // Blocked by b, the mob is pushed to b's radius + 1 along its bearing from b's centre: 14
        // - 9 = 5.
        assertAt(blockedByB, 14 - 9, 0, 0);
        // Blocked by ours from dx -5, the mob is pushed out to -9.
        assertAt(blockedByOurs, -9, 0, 0);
    }

    @Test
    void playersBlockedByTheShieldOrItsGeneratorArePushedOutOrStoppedAtTheEdge() {
        ServerPlayer byInfo = at(player("A"), 3), byGenerator = at(player("B"), 9.5), free = at(player("C"), 3);
        // Goes through the setter, which also feeds the shield's info, unlike the live-set edits
        // below.
        gen.setBlockedPlayers(Set.of(byInfo.getUUID()));
        // The live set: the shield's info keeps A, only the generator has B (so its own eject leaves A be).
        gen.getBlockedPlayers().clear();
        gen.getBlockedPlayers().add(byGenerator.getUUID());
        byGenerator.setDeltaMovement(-3, 0.5, 0);
        level.tick();
        // A, kept only in the info, is pushed from 3 to radius + 1 = 9.
        assertAt(byInfo, 9, 0, 0);
        // B, moving inward from 9.5, is stopped 8.3 out with its motion cut to a 0.05 rise. Its y
        // stays 0, unlike the monster in the edge test.
        assertAt(byGenerator, 8.3, 0, 0);
        assertEquals(new Vec3(0, 0.05, 0), byGenerator.getDeltaMovement());
        // C is not blocked by either source and stays at dx 3.
        assertAt(free, 3, 0, 0);
    }

    @Test
    void thePermitAnswersEntityInteractionsOnTheServerAndOtherItemsPass() {
        Mob mob = in(new Mob(level), 3);
        ItemStack permit = new ItemStack(RenneLix.SHIELD_PASS_PERMIT.get());
        owner.setItemInHand(MAIN_HAND, permit);
        // The owner's permit on a mob inside his shield succeeds and marks the mob blocked.
        assertEquals(InteractionResult.SUCCESS, owner.interactOn(mob, MAIN_HAND));
        assertTrue(gen.isMobBlocked(mob.getUUID())); // the permit acted once

        ServerPlayer stranger = player("Alex"); // owns no generator: the permit's own FAIL
        stranger.setItemInHand(MAIN_HAND, permit);
        // Posted directly on the bus so the test can read cancellation and result without the
        // player's interaction path.
        EntityInteract e = interact(stranger, mob);
        assertTrue(e.isCanceled());
        assertEquals(InteractionResult.FAIL, e.getCancellationResult());
        // The client-side player's event is not cancelled, so the permit acts only on the server.
        Player client = Minecraft.getInstance().player;
        client.setItemInHand(MAIN_HAND, permit);
        assertFalse(interact(client, mob).isCanceled());
        // With paper in hand the event passes untouched.
        stranger.setItemInHand(MAIN_HAND, new ItemStack(Items.PAPER));
        assertFalse(interact(stranger, mob).isCanceled());
    }

    /**
     * Returns the posted event so callers can read isCanceled and getCancellationResult.
     */
    static EntityInteract interact(Player p, Entity target) { return NeoForge.EVENT_BUS.post(new EntityInteract(p, MAIN_HAND, target)); }
}
