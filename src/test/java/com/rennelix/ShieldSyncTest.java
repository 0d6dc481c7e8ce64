/*
 * Tests how the server sends shield data to clients. Generator changes set RenneLix.pendingSync,
 * and the next tick sends one ShieldSyncPacket to each player in the affected level. Logging in or
 * changing dimension sends that level's shields at once, followed by a SyncStart, SyncChunk and
 * SyncEnd sequence for each image. A login also gets a repeat 40 ticks later if the player is
 * still on. Results are read from the local client's ClientShieldData and ShieldImageStore, and
 * from the packets recorded on other players' connections.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

class ShieldSyncTest {
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(8, 70, -3);

    static List<Object> types(List<CustomPacketPayload> sent, int from) {
        // Gives the class names of the packets sent from index from onward, in order, so tests can
        // check order as well as count.
        return sent.subList(from, sent.size()).stream().map(p -> (Object) p.getClass().getSimpleName()).toList();
    }

    static ShieldSyncPacket lastSync(ServerPlayer p) {
        List<CustomPacketPayload> s = p.connection.sent();
        // Keeps the latest sync packet; throws if none was ever sent.
        return (ShieldSyncPacket) s.stream().filter(x -> x instanceof ShieldSyncPacket).reduce((x, y) -> y).orElseThrow();
    }

    @Test
    void shieldChangesReachEveryPlayerOfThatLevelOnTheNextTick() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        MinecraftServer server = steve.getServer();
        ServerPlayer alex = TestHost.join(server.createLevel("the_nether"), "Alex");
        ShieldGeneratorBlockEntity gen = TestHost.placePowered(steve, A);
        gen.setRadius(12);
        gen.setColor(0x3366FF);
        gen.setPattern(2);
        gen.setLineWidth(3);
        gen.setFriendlyPassthrough(false);
        gen.setBlockedPlayers(Set.of(alex.getUUID()));
        TestHost.placePowered(alex, B);
        // Generator changes are only queued, so the client has nothing until the tick.
        assertTrue(ClientShieldData.isEmpty(), "nothing is sent before the tick");
        server.tickServer();
        assertEquals(Map.of(A, new ShieldDataManager.ShieldInfo(12, 0x3366FF, 2, 3, false, Set.of(alex.getUUID()))),
            ClientShieldData.getActiveShields());
        // Alex, in the nether, gets only the nether's generator, so syncs are scoped to a level.
        assertEquals(Set.of(B), lastSync(alex).shields().keySet());

        // placePowered set its redstone block directly below A, so removing it unpowers the
        // generator.
        steve.level().removeBlock(A.offset(0, -1, 0), false); // unpowered: removeShield
        assertTrue(RenneLix.pendingSync);
        server.tickServer();
        assertFalse(RenneLix.pendingSync);
        assertTrue(ClientShieldData.isEmpty());
        assertEquals(Set.of(B), lastSync(alex).shields().keySet());

        // With no pending change, a tick must send nothing.
        int n = alex.connection.sent().size();
        server.tickServer();
        assertEquals(n, alex.connection.sent().size(), "no change, no sync");
    }

    @Test
    void loginSendsShieldsAndImagesNowAndFortyTicksLaterUnlessLoggedOut() {
        TestHost.load();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.createLevel("overworld");
        ServerPlayer alex = TestHost.join(level, "Alex");
        TestHost.placePowered(alex, A).setImageData(new byte[] {10, 20, 30, (byte) 255}, 1, 1);
        // This server has no local player; Steve logs in only after the generator and its image
        // exist.
        server.tickServer();

        Minecraft.getInstance().login(level, "Steve");
        assertEquals(Set.of(A), ClientShieldData.getActiveShields().keySet());
        DynamicTexture tex = (DynamicTexture) Minecraft.getInstance().getTextureManager()
            .getTexture(ShieldImageStore.getTexture(ShieldImageStore.posKey(0, 64, 0)));
        // The RGBA bytes 10, 20, 30, 255 are stored in ABGR order: A 0xFF, B 0x1E (30), G 0x14
        // (20), R 0x0A (10).
        assertEquals(0xFF1E140A, tex.getPixels().getPixelRGBA(0, 0));

        ServerPlayer bob = TestHost.join(level, "Bob");
        // One image of four bytes gives a single chunk.
        List<Object> atOnce = List.of("ShieldSyncPacket", "SyncStart", "SyncChunk", "SyncEnd");
        assertEquals(atOnce, types(bob.connection.sent(), 0));
        ServerPlayer carl = TestHost.join(level, "Carl");
        // Carl leaves before the delayed resend, and the final check shows he gets none.
        server.getPlayerList().remove(carl);
        int b = bob.connection.sent().size(), c = carl.connection.sent().size();
        // After 39 ticks there is still no resend; the 40th tick sends the same sequence again.
        for (int i = 0; i < 39; i++) server.tickServer();
        assertEquals(b, bob.connection.sent().size());
        server.tickServer();
        assertEquals(atOnce, types(bob.connection.sent(), b));
        assertEquals(c, carl.connection.sent().size());
    }

    @Test
    void changingDimensionSendsTheNewLevelsShieldsAndImages() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerLevel overworld = steve.serverLevel(), nether = steve.getServer().createLevel("the_nether");
        TestHost.placePowered(steve, A);
        TestHost.placePowered(TestHost.join(nether, "Alex"), B).setImageData(new byte[] {1, 2, 3, 4}, 1, 1);
        steve.getServer().tickServer();
        assertEquals(Set.of(A), ClientShieldData.getActiveShields().keySet());
        long key = ShieldImageStore.posKey(8, 70, -3);
        // While Steve is in the overworld, the nether's image is not on his client.
        assertNull(ShieldImageStore.getTexture(key));

        int n = steve.connection.sent().size();
        steve.changeDimension(nether);
        // Changing dimension sends the new level's data right away, without waiting for a tick.
        assertEquals(List.of("ShieldSyncPacket", "SyncStart", "SyncChunk", "SyncEnd"), types(steve.connection.sent(), n));
        assertEquals(Set.of(B), ClientShieldData.getActiveShields().keySet());
        assertNotNull(ShieldImageStore.getTexture(key));
        steve.changeDimension(overworld);
        // Going back replaces the client's shields with the overworld's, rather than adding to
        // them.
        assertEquals(Set.of(A), ClientShieldData.getActiveShields().keySet());
    }
}
