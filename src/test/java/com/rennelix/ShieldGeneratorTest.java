/*
 * Checks the generator block entity against ShieldDataManager: redstone power adds and removes the
 * shield entry, and server ticks guard the sphere. Setters clamp their values and the entry
 * follows them, and a save and restart, or the load of edited tags, brings both back. Tests keep
 * the map from one getAllShields call and see it change, so that map is read live rather than
 * copied. Positions are checked against C, the block centre, with near and placed with add.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import com.rennelix.ShieldDataManager.ShieldInfo;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

class ShieldGeneratorTest {
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The centre of the block at POS, from which add offsets entities and near compares positions.
     */
    static final Vec3 C = POS.getCenter();

    @Test
    void aPlayerPlacesPowersUnpowersAndBreaksAGenerator() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerLevel level = steve.serverLevel();
        Map<BlockPos, ShieldInfo> shields = ShieldDataManager.get(level).getAllShields();
        BlockPos below = POS.offset(0, -1, 0);
        // Placed unpowered: owned by steve, light level 4 and no shield entry. Setting blocked
        // players while unpowered still adds none.
        ShieldGeneratorBlockEntity be = TestHost.place(steve, POS);
        assertEquals(steve.getUUID(), be.getOwnerUUID());
        assertEquals(4, level.getBlockState(POS).getLightEmission());
        UUID intruder = UUID.randomUUID();
        be.setBlockedPlayers(Set.of(intruder));
        assertTrue(shields.isEmpty());

        // A redstone block below powers it: light 12 and an entry with the defaults (radius 32,
        // pattern 0, line width 1, passthrough on) plus the blocked player set earlier.
        level.setBlock(below, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(level.getBlockState(POS).getValue(ShieldGeneratorBlock.POWERED));
        assertEquals(12, level.getBlockState(POS).getLightEmission());
        assertEquals(Map.of(POS, new ShieldInfo(32, 0x00CCFF, 0, 1, true, Set.of(intruder))), shields);

        // Taking the redstone away unpowers it and drops the entry at once.
        level.removeBlock(below, false);
        assertFalse(level.getBlockState(POS).getValue(ShieldGeneratorBlock.POWERED));
        assertEquals(4, level.getBlockState(POS).getLightEmission());
        assertTrue(shields.isEmpty());

        // placed beside a signal it powers at once; breaking one and replacing the other take their shields down
        level.setBlock(below, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Two below POS, so the redstone block at y 63 sits directly above it and powers it as it
        // is placed.
        BlockPos other = POS.offset(0, -2, 0);
        TestHost.place(steve, other);
        assertEquals(Set.of(POS, other), shields.keySet());
        // Removing one generator drops only its own entry.
        level.removeBlock(POS, false);
        assertEquals(Set.of(other), shields.keySet());
        // Replacing the generator at other with a redstone block also drops its entry.
        level.setBlock(other, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(shields.isEmpty());
    }

    @Test
    void aPoweredGeneratorGuardsItsSphereOnServerTicks() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerLevel level = steve.serverLevel();
        MinecraftServer server = level.getServer();
        // Default radius 32. blocked starts 5 from C at (3,4), atCentre exactly at C, allowed 5
        // away on -z, friend 2 away, far 40 away outside, and steve 10 away.
        ShieldGeneratorBlockEntity be = TestHost.placePowered(steve, POS);
        Monster blocked = add(level, new Monster(level), 3, 4, 0), atCentre = add(level, new Monster(level), 0, 0, 0),
            allowed = add(level, new Monster(level), 0, 0, -5);
        Mob friend = add(level, new Mob(level), 2, 0, 0), far = add(level, new Mob(level), 40, 0, 0);
        add(level, steve, 0, 0, 10);
        blocked.setDeltaMovement(0.1, 0, 0);
        // blocked and atCentre are both allowed and blocked; being blocked wins, so only allowed
        // stays put.
        for (Monster m : List.of(blocked, atCentre, allowed)) be.addAllowedMob(m.getUUID());
        be.addBlockedMob(blocked.getUUID());
        be.addBlockedMob(atCentre.getUUID());

        // Nine ticks move blocked by its 0.1 motion each, to x 3.9, and nothing has been pushed or
        // given resistance yet.
        for (int i = 0; i < 9; i++) server.tickServer();
        near(C.add(3.9, 4, 0), blocked.position());
        near(C, atCentre.position());
        assertNull(friend.getEffect(MobEffects.DAMAGE_RESISTANCE));
        server.tickServer();
        // On the tenth tick blocked, now at (4,4) and √32 from C, is pushed along that bearing to
        // radius + 1: 33 × (4,4)/√32. Its motion is zeroed.
        near(C.add(4 * 33 / Math.sqrt(32), 4 * 33 / Math.sqrt(32), 0), blocked.position());
        assertEquals(Vec3.ZERO, blocked.getDeltaMovement());
        // atCentre has no bearing from C and is put 33 out on +z.
        near(C.add(0, 0, 33), atCentre.position());
        near(C.add(0, 0, -5), allowed.position());
        // friend, allowed and steve are all within 32 and get resistance: 40 ticks, amplifier 4,
        // ambient and hidden. far at 40 gets none.
        for (LivingEntity e : List.of(friend, allowed, steve)) {
            MobEffectInstance r = e.getEffect(MobEffects.DAMAGE_RESISTANCE);
            assertEquals(List.of(40, 4, true, false), List.of(r.getDuration(), r.getAmplifier(), r.isAmbient(), r.isVisible()));
        }
        assertNull(far.getEffect(MobEffects.DAMAGE_RESISTANCE));

        // a shield dropped from the data manager comes back on the next tick
        ShieldDataManager mgr = ShieldDataManager.get(level);
        // While still powered, the generator puts its entry back with defaults and no blocked
        // players.
        mgr.removeShield(POS);
        server.tickServer();
        assertEquals(new ShieldInfo(32, 0x00CCFF, 0, 1, true, Set.of()), mgr.getAllShields().get(POS));

        // a blocked player inside is out at radius + 1 after one tick (ShieldEventHandler's entity tick moves him first)
        be.setBlockedPlayers(Set.of(steve.getUUID()));
        // At (3,0,4) steve is 5 from C, so radius + 1 puts him at 33 × (3/5, 4/5).
        add(level, steve, 3, 0, 4);
        server.tickServer();
        near(C.add(3 * 33 / 5.0, 0, 4 * 33 / 5.0), steve.position());
        // the generator's own tick teleports him through the connection, so his client moves too
        add(level, steve, 3, 0, 4).setDeltaMovement(1, 0, 0);
        Minecraft.getInstance().player.setPos(C.x + 3, C.y, C.z + 4);
        be.serverTick();
        near(C.add(3 * 33 / 5.0, 0, 4 * 33 / 5.0), steve.position());
        near(steve.position(), Minecraft.getInstance().player.position());
        // The teleport also zeroes his motion.
        assertEquals(Vec3.ZERO, steve.getDeltaMovement());
        // with no allowed UUID the generator's own scan moves a monster too (on a server tick the entity tick would first)
        Monster stranger = add(level, new Monster(level), 0, 5, 0);
        // Ten direct calls are enough for one scan to run. The monster 5 above C ends 33 above it.
        for (int i = 0; i < 10; i++) be.serverTick();
        near(C.add(0, 33, 0), stranger.position());
    }

    @Test
    void settersClampAndAPoweredShieldFollowsEach() {
        ShieldGeneratorBlockEntity be = TestHost.placePowered(TestHost.startWithLocalPlayer("Alex"), POS);
        ShieldDataManager mgr = ShieldDataManager.get(be.getLevel());
        // Radius is clamped to 1..100, pattern to 0..4 and line width to 1..5. After each setter,
        // follows checks that the entry matches the getters.
        be.setRadius(150); assertEquals(100, be.getRadius()); follows(be);
        be.setRadius(0); assertEquals(1, be.getRadius()); follows(be);
        be.setPattern(-2); assertEquals(0, be.getPattern()); follows(be);
        be.setPattern(9); assertEquals(4, be.getPattern()); follows(be);
        be.setLineWidth(0); assertEquals(1, be.getLineWidth()); follows(be);
        be.setLineWidth(6); assertEquals(5, be.getLineWidth()); follows(be);
        be.setColor(0x123456); follows(be);
        be.setFriendlyPassthrough(false); follows(be);
        be.setBlockedPlayers(Set.of(UUID.randomUUID())); follows(be);
        // Eight bytes for a 2x1 image, four per pixel. The manager keeps them compressed along
        // with the size.
        byte[] img = {1, 2, 3, 4, 5, 6, 7, 8};
        be.setImageData(img, 2, 1);
        ShieldDataManager.ImageMeta meta = mgr.getImagePositions().get(POS);
        assertArrayEquals(img, ShieldImagePackets.decompress(meta.compressed()));
        assertEquals(List.of(2, 1), List.of(meta.width(), meta.height()));
        // Clearing removes the manager's image entry entirely.
        be.clearImageData();
        assertNull(mgr.getImagePositions().get(POS));
    }

    @Test
    void aSavedWorldComesBackWithItsGeneratorsAndShields() {
        ServerPlayer alex = TestHost.startWithLocalPlayer("Alex");
        ServerLevel level = alex.serverLevel();
        ShieldGeneratorBlockEntity be = TestHost.placePowered(alex, POS);
        // A second powered generator 10 away, so the save holds two entries.
        TestHost.placePowered(alex, POS.offset(10, 0, 0));
        UUID mob1 = UUID.randomUUID(), mob2 = UUID.randomUUID(), p1 = UUID.randomUUID(), p2 = UUID.randomUUID();
        be.setRadius(20); be.setColor(0xFF0000); be.setPattern(3); be.setLineWidth(4); be.setFriendlyPassthrough(false);
        be.addAllowedMob(mob1); be.addBlockedMob(mob2);
        // The LinkedHashSet's order p2, p1 comes back the same after the restart (checked with
        // List.copyOf).
        be.setBlockedPlayers(new LinkedHashSet<>(List.of(p2, p1)));
        byte[] img = {9, 8, 7, 6, 5, 4};
        be.setImageData(img, 1, 2);
        Map<BlockPos, ShieldInfo> before = new HashMap<>(ShieldDataManager.get(level).getAllShields());

        // Reads the block entity from the restarted server's level of the same dimension.
        ServerLevel loaded = level.getServer().saveAndRestart().getLevel(level.dimension());
        ShieldGeneratorBlockEntity b = (ShieldGeneratorBlockEntity) loaded.getBlockEntity(POS);
        // mob1 is allowed only and mob2 blocked only, so they read true, false, true.
        assertEquals(List.of(20, true, 0xFF0000, 3, 4, false, alex.getUUID(), true, false, true, List.of(p2, p1), 1, 2),
            List.of(b.getRadius(), b.isPowered(), b.getColor(), b.getPattern(), b.getLineWidth(), b.isFriendlyPassthrough(),
                b.getOwnerUUID(), b.isMobAllowed(mob1), b.isMobAllowed(mob2), b.isMobBlocked(mob2), List.copyOf(b.getBlockedPlayers()),
                b.getImageWidth(), b.getImageHeight()));
        assertArrayEquals(img, b.getImageData());
        ShieldDataManager mgr = ShieldDataManager.get(loaded);
        // The restarted manager equals the snapshot taken before the save.
        assertEquals(before, mgr.getAllShields());
        assertArrayEquals(img, ShieldImagePackets.decompress(mgr.getImagePositions().get(POS).compressed()));

        // the block entity's load: radius outside 1..100 -> 32, line width clamped, missing passthrough -> true
        HolderLookup.Provider reg = loaded.registryAccess();
        // Radius outside 1..100 falls back to 32 rather than clamping as setRadius does, while
        // line width 9 clamps to 5 and 0 to 1.
        CompoundTag tag = b.saveWithoutMetadata(reg);
        tag.putInt("Radius", 0); tag.putInt("LineWidth", 9); tag.remove("FriendlyPassthrough");
        b.loadWithComponents(tag, reg);
        assertEquals(List.of(32, 5, true), List.of(b.getRadius(), b.getLineWidth(), b.isFriendlyPassthrough()));
        tag.putInt("Radius", 101); tag.putInt("LineWidth", 0);
        b.loadWithComponents(tag, reg);
        assertEquals(List.of(32, 1), List.of(b.getRadius(), b.getLineWidth()));

        // the data manager's load: line width clamped, missing passthrough -> true, keys not "x,y,z" of integers skipped
        CompoundTag data = mgr.save(new CompoundTag(), reg), shields = data.getCompound("Shields"), entry = shields.getCompound("0,64,0");
        // The manager stores each shield under its "x,y,z" key. The POS entry loses passthrough
        // and gets line width 0, and the other gets 9.
        entry.putInt("LineWidth", 0); entry.remove("FriendlyPassthrough");
        shields.getCompound("10,64,0").putInt("LineWidth", 9);
        for (String bad : List.of("1,2", "1,2,3,4", "a,64,0", "1.5,64,0")) shields.put(bad, new CompoundTag());
        CompoundTag file = new CompoundTag();
        file.put("data", data);
        // Loads the edited data from a storage holding it under "rennelix_shields". The POS entry
        // returns with width 1 and passthrough true, the other with width 5, and the four bad keys
        // add nothing.
        Map<BlockPos, ShieldInfo> back = new DimensionDataStorage(Map.of("rennelix_shields", file), reg)
            .computeIfAbsent(ShieldDataManager.factory(), "rennelix_shields").getAllShields();
        assertEquals(Map.of(POS, new ShieldInfo(20, 0xFF0000, 3, 1, true, Set.of(p1, p2)),
            POS.offset(10, 0, 0), new ShieldInfo(32, 0x00CCFF, 0, 5, true, Set.of())), back);
    }

    /**
     * Players and entities already in the level are only moved, so calling add again on steve does
     * not add him twice.
     */
    static <T extends Entity> T add(ServerLevel level, T e, double dx, double dy, double dz) {
        e.setPos(C.x + dx, C.y + dy, C.z + dz);
        if (!level.getEntities().contains(e)) level.addFreshEntity(e);
        return e;
    }

    static void near(Vec3 expected, Vec3 actual) {
        // The message is built only on failure.
        assertEquals(0, expected.distanceTo(actual), 1e-9, () -> expected + " != " + actual);
    }

    static void follows(ShieldGeneratorBlockEntity be) {
        // Builds the expected entry from the getters, so it passes only when the manager's entry
        // follows every field.
        assertEquals(new ShieldInfo(be.getRadius(), be.getColor(), be.getPattern(), be.getLineWidth(), be.isFriendlyPassthrough(),
            be.getBlockedPlayers()), ShieldDataManager.get(be.getLevel()).getAllShields().get(be.getBlockPos()));
    }
}
