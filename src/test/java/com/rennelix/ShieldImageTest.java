/*
 * Checks shield images end to end: a file chosen through the settings screen's browser or
 * ImageChooserScreen is sent to the server in chunks. The server stores it in the block entity and
 * ShieldDataManager, sends it to clients, and the local texture is replaced. Helpers act as a
 * player would, clicking widgets by label, typing into the path box with key events and clicking
 * browser rows by pixel, then read what a rendered frame drew. Before each test the local texture
 * store is emptied, and Owner, Other and a powered generator at pos are set up. Packet logs on
 * each player's connection show what went up and down; tests clear them before the step they
 * check.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.platform.NativeImage;
import com.rennelix.ShieldImagePackets.*;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

class ShieldImageTest {
    // Where a display exists the file dialog would open and wait; this run is the headless case.
    static { System.setProperty("java.awt.headless", "true"); }

    static final Minecraft mc = Minecraft.getInstance();
    static final BlockPos pos = new BlockPos(0, 64, 0);
    /**
     * The texture store's key for pos, used to look up the texture shown for this generator.
     */
    static final long key = ShieldImageStore.posKey(0, 64, 0);
    @TempDir Path dir;
    ServerPlayer owner, other;
    ShieldGeneratorBlockEntity be;

    @BeforeEach
    void start() {
        // Empties the store so a texture from an earlier test cannot satisfy this one.
        ShieldImageStore.clearAll();
        owner = TestHost.startWithLocalPlayer("Owner");
        other = TestHost.join(owner.serverLevel(), "Other");
        be = TestHost.placePowered(owner, pos);
    }

    @Test
    void ownerSetsImagesFromTheSettingsScreenEveryClientShowsThemAndClearRemovesThem() throws Exception {
        // The big image is 120 × 80 × 4 = 38400 RGBA bytes that stay above the 30000-byte chunk
        // limit when compressed, so it goes in two chunks. The small one's 48 bytes fit in one.
        int[] big = write("big.png", 120, 80), small = write("small.png", 4, 3);
        Screen settings = openSettings();
        // The first pass loads big.png, and the second replaces it with small.png through the same
        // browser.
        for (int i = 0; i < 2; i++) {
            clearLogs();
            click("§d贴图");
            type(dir.toString());
            // 257 is GLFW's Enter key: it opens the typed directory in the browser.
            mc.screen.keyPressed(257, 0, 0);
            assertEquals(List.of("big.png", "small.png"), rows());
            // One click on a row selects it and a second click loads it, after which the settings
            // screen is back.
            row(i);
            row(i);
            assertSame(settings, mc.screen);
            assertEquals(i == 0 ? "§a已加载: big.png (120x80)" : "§a已加载: small.png (4x3)", mc.player.getLastMessage().getString());
            if (i == 0) assertArrived(big, 120, 80, 2); else assertArrived(small, 4, 3, 1);
        }
        // Kept so the clear below can be seen freeing its pixels.
        DynamicTexture shown = texture();
        clearLogs();
        click("§c清除");
        assertTransfer(up(), new Start(pos, 0, 0, 1), new End(pos), new byte[0]); // an empty deflate stream is one chunk
        assertNull(be.getImageData());
        assertEquals(0, be.getImageWidth() + be.getImageHeight());
        assertNull(ShieldDataManager.get(owner.level()).getImagePositions().get(pos));
        // Other gets a start with size 0 and zero chunks, then an end. The upload above needed one
        // chunk for the empty stream.
        assertEquals(List.of(new SyncStart(pos, 0, 0, 0), new SyncEnd(pos)), down(other));
        assertNull(ShieldImageStore.getTexture(key));
        assertNull(shown.getPixels());
        assertEquals("§e贴图已清除", mc.player.getLastMessage().getString());
    }

    @Test
    void fileBrowserListsNavigatesScrollsGoesToTypedPathsAndGoesBack() throws Exception {
        // Hidden entries (.hid, .h.png) and the non-image c.txt must not be listed.
        for (String d : new String[] {"b", "A", ".hid", "home/Desktop"}) Files.createDirectories(dir.resolve(d));
        for (String f : new String[] {"Z.PNG", "a.jpg", "c.txt", ".h.png", "d.webp", "e.TIF", "f.jpeg", "g.bmp", "h.gif", "i.tiff"})
            Files.createFile(dir.resolve(f));
        for (int i = 0; i < 40; i++) Files.createFile(dir.resolve(String.format("A/n%02d.png", i)));
        write("real.png", 2, 2);
        // Points user.home into the temp dir so the Desktop shortcut lands on home/Desktop.
        System.setProperty("user.home", dir.resolve("home").toString());
        Screen settings = openSettings();
        click("§d贴图");
        assertEquals("/", box().getValue()); // getDefaultDir: the first root that is not C:\

        // A missing path shows an error, and keypad Enter (335) then opens the real directory.
        type(dir.resolve("nope").toString());
        mc.screen.keyPressed(257, 0, 0);
        assertTrue(drawn().contains("§c不存在: " + dir.resolve("nope")));
        type(dir.toString());
        mc.screen.keyPressed(335, 0, 0);
        // Folders first, then images, each sorted ignoring case. Extensions match in any case.
        assertEquals(List.of("A", "b", "home", "a.jpg", "d.webp", "e.TIF", "f.jpeg", "g.bmp", "h.gif", "i.tiff", "real.png", "Z.PNG"), rows());

        // Row 3 is a.jpg: two clicks try to load it, and since the file is empty nothing is
        // uploaded.
        row(3);
        row(3); // a.jpg is empty, not an image
        assertTrue(drawn().contains("§c格式不支持"));
        assertTrue(up().isEmpty());
        // A single click on folder row 0 leaves the box at dir, and the second click opens A.
        row(0);
        assertEquals(dir.toString(), box().getValue());
        row(0);
        assertEquals(dir.resolve("A").toString(), box().getValue());
        // A holds 40 images, but only 27 rows fit.
        assertEquals(27, rows().size()); // the rows that fit the panel
        // Three rows per notch: -1 shows n03 at top, -10 more would pass the last start 40 - 27 =
        // 13 and stops there, and +10 returns to n00.
        for (double[] wheel : new double[][] {{-1, 3}, {-10, 13}, {10, 0}}) {
            mc.screen.mouseScrolled(100, 100, 0, wheel[0]);
            assertEquals(String.format("n%02d.png", (int) wheel[1]), rows().get(0));
        }
        click("§b↑上级");
        assertEquals(dir.toString(), box().getValue());

        // A typed file path loads directly and returns to the settings screen.
        type(dir.resolve("real.png").toString());
        mc.screen.keyPressed(257, 0, 0);
        assertSame(settings, mc.screen);
        assertEquals("§a已加载: real.png (2x2)", mc.player.getLastMessage().getString());

        click("§d贴图");
        click("§e"); // the root "/", its label without the separator
        assertEquals("/", box().getValue());
        // Opens user.home/Desktop, as set above.
        click("§b桌面");
        assertEquals(dir.resolve("home/Desktop").toString(), box().getValue());
        // 256 is Escape, which returns to the settings screen like the back button.
        mc.screen.keyPressed(256, 0, 0);
        assertSame(settings, mc.screen);
        click("§d贴图");
        click("←返回");
        assertSame(settings, mc.screen);
    }

    @Test
    void imageChooserLoadsClearsReportsErrorsAndFallsBackWithoutADisplay() throws Exception {
        int[] small = write("small.png", 3, 2);
        openSettings();
        mc.setScreen(new ImageChooserScreen(pos));
        // The first drawn element is a fill, so the background is drawn before the text.
        assertInstanceOf(GuiGraphics.Fill.class, mc.renderFrame(0, 0, 0).drawn().get(0), "the background goes under the text");
        // Clicking with an empty box, then a missing file, then a real 3x2 file shows each case's
        // own status. Only the last uploads, 24 bytes in one chunk.
        click("§a加载图片");
        assertEquals("§c请输入图片路径", status());
        type(dir.resolve("none.png").toString());
        click("§a加载图片");
        assertEquals("§c文件不存在", status());
        type(dir.resolve("small.png").toString());
        click("§a加载图片");
        assertEquals("§a已加载: small.png (3x2)", status());
        assertArrived(small, 3, 2, 1);

        click("§c清除贴图");
        assertEquals("§e贴图已清除", status());
        assertFalse(be.hasImage());
        assertNull(ShieldImageStore.getTexture(key));

        // The dialog runs on its own thread. The test waits up to 10 s for each thread of that
        // name, then runs the client's pending tasks before reading the status it fails with.
        click("§b打开文件选择器");
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("FileDialog-Thread")) t.join(10000);
        mc.runTasks();
        assertEquals("§c无法打开文件选择器，请手动输入路径", status());
        // Back from the chooser closes every screen rather than returning to settings.
        click("返回");
        assertNull(mc.screen);
    }

    @Test
    void aPlayerLoggingInLaterGetsTheImagesOfTheirLevelAtLoginAndAfter40Ticks() throws Exception {
        int[] big = write("big.png", 120, 80);
        openSettings();
        mc.setScreen(new ImageChooserScreen(pos));
        type(dir.resolve("big.png").toString());
        click("§a加载图片");
        // A second level with its own generator and image, so the login below can be seen sending
        // only the overworld's.
        ServerLevel nether = owner.getServer().createLevel("the_nether");
        nether.setBlock(pos, RenneLix.SHIELD_GENERATOR.get().defaultBlockState(), 3);
        ((ShieldGeneratorBlockEntity) nether.getBlockEntity(pos)).setImageData(rgba(new int[] {1}), 1, 1); // not sent to overworld players
        DynamicTexture before = texture();

        ServerPlayer late = mc.login(owner.serverLevel(), "Late"); // the local client is now Late's
        List<CustomPacketPayload> atLogin = down(late);
        // At login Late is sent the overworld image in the same two chunks, and the local texture
        // object is replaced.
        assertTransfer(atLogin, new SyncStart(pos, 120, 80, 2), new SyncEnd(pos), rgba(big));
        DynamicTexture loggedIn = texture();
        assertNotSame(before, loggedIn);
        assertTexture(big, 120, 80);
        // 39 more ticks send nothing new. The fortieth resends the whole transfer and replaces the
        // texture again.
        for (int i = 0; i < 39; i++) owner.getServer().tickServer();
        assertEquals(atLogin, down(late));
        owner.getServer().tickServer();
        assertTransfer(down(late).subList(atLogin.size(), down(late).size()), new SyncStart(pos, 120, 80, 2), new SyncEnd(pos), rgba(big));
        assertNotSame(loggedIn, texture());
        assertTexture(big, 120, 80);
    }

    /** An upload or a clear changes nothing without the generator's settings open, or with another generator's open. */
    @Test
    void onlyAPlayerWithTheGeneratorsSettingsOpenChangesItsImage() {
        byte[] image = rgba(new int[] {1, 2});
        // The server-side image that every refused upload or clear must leave unchanged.
        be.setImageData(image, 2, 1);
        clearLogs();
        // Neither the upload nor the clear is accepted while no settings screen is open.
        ShieldImagePackets.sendImageToServer(pos, rgba(new int[] {3, 4}), 2, 1);
        ShieldImagePackets.sendImageToServer(pos, new byte[0], 0, 0);
        BlockPos far = pos.offset(300, 0, 0);
        // A generator owned by Other, far away.
        ShieldGeneratorBlockEntity farGen = TestHost.place(other, far);
        openSettings();
        // With pos's settings open, an upload aimed at far is refused too, and Other is sent
        // nothing.
        ShieldImagePackets.sendImageToServer(far, rgba(new int[] {3, 4}), 2, 1);
        assertArrayEquals(image, be.getImageData());
        assertFalse(farGen.hasImage());
        assertEquals(List.of(), down(other));
    }

    @Test
    void aChunkWhoseLengthIsNegativeOrPastTheChunkSizeIsRefusedBeforeItsArrayIsMade() {
        // Both codecs read the position, the index and then the length. A length of -1 or
        // Integer.MAX_VALUE must throw before any array is made.
        for (StreamCodec<RegistryFriendlyByteBuf, ?> codec : List.of(Chunk.STREAM_CODEC, SyncChunk.STREAM_CODEC)) {
            for (int length : new int[] {-1, Integer.MAX_VALUE}) {
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                buf.writeBlockPos(pos);
                buf.writeInt(0);
                buf.writeInt(length);
                assertThrows(IllegalArgumentException.class, () -> codec.decode(buf));
            }
        }
    }

    /** The upload, the server's copies, the broadcast to the other player and the local texture all carry the image. */
    void assertArrived(int[] argb, int w, int h, int chunks) {
        byte[] rgba = rgba(argb);
        assertTransfer(up(), new Start(pos, w, h, chunks), new End(pos), rgba);
        assertArrayEquals(rgba, be.getImageData());
        assertEquals(List.of(w, h), List.of(be.getImageWidth(), be.getImageHeight()));
        ShieldDataManager.ImageMeta stored = ShieldDataManager.get(owner.level()).getImagePositions().get(pos);
        assertArrayEquals(rgba, ShieldImagePackets.decompress(stored.compressed()));
        assertEquals(List.of(w, h), List.of(stored.width(), stored.height()));
        // The compressed bytes sent to Other equal the stored copy.
        assertArrayEquals(stored.compressed(), assertTransfer(down(other), new SyncStart(pos, w, h, chunks), new SyncEnd(pos), rgba));
        assertTransfer(down(owner), new SyncStart(pos, w, h, chunks), new SyncEnd(pos), rgba);
        assertTexture(argb, w, h);
    }

    /** ps is start, its chunks in order (each at most 30000 bytes), end; joined, the chunks read as rgba through the mod's decompress. Returns them joined. */
    static byte[] assertTransfer(List<CustomPacketPayload> ps, CustomPacketPayload start, CustomPacketPayload end, byte[] rgba) {
        // The list must start with start and end with end. Everything between is a chunk.
        assertEquals(start, ps.get(0));
        assertEquals(end, ps.get(ps.size() - 1));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 1; i < ps.size() - 1; i++) {
            CustomPacketPayload p = ps.get(i);
            byte[] data = p instanceof Chunk c ? c.data() : ((SyncChunk) p).data();
            // Chunk indices count from 0 in order.
            assertEquals(i - 1, p instanceof Chunk c ? c.index() : ((SyncChunk) p).index());
            assertTrue(data.length <= 30000);
            all.writeBytes(data);
        }
        // The declared total equals the chunks actually sent.
        assertEquals(ps.size() - 2, start instanceof Start s ? s.totalChunks() : ((SyncStart) start).totalChunks());
        assertArrayEquals(rgba, ShieldImagePackets.decompress(all.toByteArray()));
        return all.toByteArray();
    }

    static void assertTexture(int[] argb, int w, int h) {
        NativeImage img = texture().getPixels();
        assertEquals(List.of(w, h), List.of(img.getWidth(), img.getHeight()));
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            // getPixelRGBA reads the pixel as 0xAABBGGRR, so the expected value swaps red and
            // blue: 0xAARRGGBB becomes 0xAABBGGRR.
            assertEquals(p & 0xFF00FF00 | p >> 16 & 0xFF | (p & 0xFF) << 16, img.getPixelRGBA(i % w, i / w));
        }
    }

    static DynamicTexture texture() { return (DynamicTexture) mc.getTextureManager().getTexture(ShieldImageStore.getTexture(key)); }

    /** Writes a PNG of random ARGB pixels (random noise deflates badly) and returns the pixels. */
    int[] write(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Seeded by width, so each image size gets the same pixels on every run.
        Random random = new Random(w);
        int[] argb = new int[w * h];
        // Pixels are row-major: index i is column i % w, row i / w.
        for (int i = 0; i < argb.length; i++) img.setRGB(i % w, i / w, argb[i] = random.nextInt());
        ImageIO.write(img, "png", dir.resolve(name).toFile());
        return argb;
    }

    static byte[] rgba(int[] argb) {
        byte[] b = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            // Each pixel becomes R, G, B, A: 0x80102030 gives 0x10, 0x20, 0x30, 0x80.
            b[i * 4] = (byte) (p >> 16); b[i * 4 + 1] = (byte) (p >> 8); b[i * 4 + 2] = (byte) p; b[i * 4 + 3] = (byte) (p >> 24);
        }
        return b;
    }

    Screen openSettings() {
        // Right-clicking the generator must open ShieldRadiusScreen. The tests click its image
        // button from there.
        TestHost.rightClick(owner, pos);
        assertInstanceOf(ShieldRadiusScreen.class, mc.screen);
        return mc.screen;
    }

    /**
     * The payloads the server received from the owner, in order.
     */
    List<CustomPacketPayload> up() { return owner.connection.received(); }

    /** The image payloads a player was sent. */
    static List<CustomPacketPayload> down(ServerPlayer p) { return p.connection.sent().stream().filter(s -> !(s instanceof ShieldSyncPacket)).toList(); }

    /**
     * Clears both directions for both players.
     */
    void clearLogs() { for (ServerPlayer p : List.of(owner, other)) { p.connection.received().clear(); p.connection.sent().clear(); } }

    /** Clicks the widget that shows this label, as a player does. */
    static void click(String label) {
        AbstractWidget w = (AbstractWidget) mc.screen.children().stream()
            .filter(c -> ((AbstractWidget) c).getMessage().getString().equals(label)).findFirst().orElseThrow();
        // Clicks 1 pixel inside the widget's top-left corner.
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    /**
     * The first EditBox among the screen's children, the path box.
     */
    static EditBox box() { return (EditBox) mc.screen.children().stream().filter(c -> c instanceof EditBox).findFirst().orElseThrow(); }

    /** Clicks the path box, empties it with Backspace and types the text. */
    static void type(String text) {
        EditBox box = box();
        mc.screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        // Sends 259 (GLFW Backspace) once per character, then types each character of the text.
        for (int n = box.getValue().length(); n > 0; n--) mc.screen.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
    }

    /** A click on the file browser's row i (list at 38,51, rows 14 px high in an 854x480 window). */
    static void row(int i) { mc.screen.mouseClicked(100, 51 + 14 * i + 5, 0); }

    /**
     * Renders a frame and returns each text it drew, in drawing order.
     */
    static List<String> drawn() { return mc.renderFrame(0, 0, 0).texts().stream().map(t -> t.text()).toList(); }

    /** The names in the file browser's list as drawn, folders marked 📁, images 🖼. */
    static List<String> rows() { return drawn().stream().filter(s -> s.startsWith("§e📁 ") || s.startsWith("§b🖼 ")).map(s -> s.substring(s.indexOf(' ') + 1)).toList(); }

    /** ImageChooserScreen's status line, drawn at height / 2 + 105. */
    static String status() { return mc.renderFrame(0, 0, 0).texts().stream().filter(t -> t.y() == 345).findFirst().orElseThrow().text(); }
}
