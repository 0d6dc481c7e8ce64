/*
 * Drives the shield settings screen the way a player would. It right-clicks the generator, clicks
 * at offsets from the panel corner (L, T), types into boxes, and reads the texts drawn in one
 * frame. The tests check the packet the screen sends and the block entity, shield info and chat
 * reply that result. They also check how each value is kept in its range, the player dropdown's
 * scrolling and toggling, and what a non-owner may change. A last test checks that drawing the
 * screen leaves the font textures with linear filtering.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The settings screen, driven as a player drives it: right-click, clicks at the widgets, typing. */
class SettingsScreenTest {
    /**
     * The panel corner works out to L = 317 and T = 110, a 220 by 260 area centred in 854 by 480.
     * BLOCKED is the text colour of a blocked player's name.
     */
    static final int L = (854 - 220) / 2, T = (480 - 260) / 2, BLOCKED = 0xFFFF5555;
    static final Minecraft MC = Minecraft.getInstance();
    static final BlockPos POS = new BlockPos(0, 64, 0);

    static void rightClick(ServerPlayer p) { TestHost.rightClick(p, POS); }

    static void click(int x, int y) { MC.screen.mouseClicked(L + x, T + y, 0); }

    /** Clicks into the box at row y, empties it and types s. */
    static void type(int y, String s) {
        click(80, y);
        // Three presses of key 259 empty the box, which is enough for the values of up to three
        // digits typed here.
        for (int i = 0; i < 3; i++) MC.screen.keyPressed(259, 0, 0);
        for (char c : s.toCharArray()) MC.screen.charTyped(c, 0);
    }

    static List<Text> frame() { return MC.renderFrame(0, 0, 0).texts(); }

    static void assertDrawn(String... s) {
        List<String> d = frame().stream().map(Text::text).toList();
        assertTrue(d.containsAll(List.of(s)), d::toString);
    }

    /** The radius, R, G and B boxes as drawn. */
    static String boxes() { return String.join(" ", frame().stream().filter(t -> t.x() == L + 74).map(Text::text).toList()); }

    /**
     * Returns the colour of the first text equal to name, and throws if it is not drawn.
     */
    static int colour(String name) { return frame().stream().filter(t -> t.text().equals(name)).findFirst().orElseThrow().color(); }

    static List<Object> settings(ShieldGeneratorBlockEntity be) {
        return List.of(be.getRadius(), be.getColor(), be.getPattern(), be.getLineWidth(), be.isFriendlyPassthrough(), be.getBlockedPlayers());
    }

    @Test
    void theOwnerEditsTheGeneratorOnItsScreenAndTheServerTakesIt() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        UUID alex = TestHost.join(steve.serverLevel(), "Alex").getUUID();
        ShieldGeneratorBlockEntity be = TestHost.placePowered(steve, POS);
        rightClick(steve);
        type(50, "40");
        // 10, 20 and 30 are 0x0A, 0x14 and 0x1E, giving the colour 0x0A141E checked below.
        type(80, "10"); type(98, "20"); type(116, "30");
        // 60 falls in the second pattern button at 12 + 40 × 1, so the pattern becomes 1.
        click(60, 155);
        click(140, 175);
        click(20, 195);
        // The first click opens the dropdown, the second toggles its first row (Alex), and the
        // third, below the list, closes it.
        click(100, 25); click(100, 40); click(100, 250);
        click(20, 215);
        assertNull(MC.screen);
        // Saving sends exactly one packet with all six values and closes the screen.
        assertEquals(List.of(new ShieldRadiusPacket(POS, 40, 0x0A141E, 1, 2, false, Set.of(alex))), steve.connection.received());
        assertEquals(List.of(40, 0x0A141E, 1, 2, false, Set.of(alex)), settings(be));
        assertEquals(new ShieldDataManager.ShieldInfo(40, 0x0A141E, 1, 2, false, Set.of(alex)), ShieldDataManager.get(steve.level()).getAllShields().get(POS));
        assertEquals("§b护盾已更新 | 范围: 40 格 | §c全部阻挡 | 禁止玩家: 1", steve.getLastMessage().getString());

        // Opened again it shows all of it; Cancel sends nothing.
        rightClick(steve);
        assertEquals("40 10 20 30", boxes());
        assertDrawn("§f40 §7格", "§e方格", "§f2", "§c✘ 全部阻挡", "§e▼ 玩家权限 (1人禁止)");
        click(100, 25);
        assertEquals(BLOCKED, colour("Alex"));
        click(100, 250);
        type(50, "5");
        // Cancel at x 70 closes the screen without sending, so the packet count stays 1 and the
        // radius stays 40.
        click(70, 215);
        assertNull(MC.screen);
        assertEquals(1, steve.connection.received().size());
        assertEquals(40, be.getRadius());

        // The menu stays valid while the generator stands, and closes once it is broken.
        rightClick(steve);
        steve.getServer().tickServer();
        assertInstanceOf(ShieldRadiusScreen.class, MC.screen);
        steve.level().removeBlock(POS, false);
        // Once the block is removed, the next tick closes both the screen and the server menu.
        steve.getServer().tickServer();
        assertNull(MC.screen);
        assertNull(steve.containerMenu);
    }

    @Test
    void eachValueStaysInItsRangeAndTheDropdownListsScrollsAndBlocks() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        // Set directly, the block keeps its defaults: radius 32 and colour 0, 204, 255, which is
        // 0x00CCFF.
        steve.level().setBlock(POS, RenneLix.SHIELD_GENERATOR.get().defaultBlockState(), 3);
        rightClick(steve);
        assertEquals("32 0 204 255", boxes());
        assertDrawn("§f32 §7格", "§e蜂窝", "§f1", "§a✔ 友好生物通行", "§e▼ 玩家权限 (0人禁止)");

        // The box shows what was typed, but the value is clamped to at least 1.
        type(50, "0"); assertDrawn("§f1 §7格"); assertEquals("0 0 204 255", boxes());
        // Typing 150 and then pressing the increase button still reads 100, the upper bound.
        type(50, "150"); click(140, 50); assertDrawn("§f100 §7格");
        // An empty box keeps the last valid value, 7.
        type(50, "7"); type(50, ""); assertDrawn("§f7 §7格");
        click(20, 50); click(20, 50); assertDrawn("§f1 §7格");

        // 999 clamps to 255 and the button at 120 lowers it to 240, consistent with a step of 15.
        // The same step gives 15 from 0 and 255 from 250 below.
        for (int y = 80; y <= 116; y += 18) { type(y, "999"); click(120, y); }
        assertEquals("1 240 240 240", boxes());
        String[] presets = {"0 204 255", "0 255 100", "255 255 0", "255 50 50", "180 0 255", "255 150 0", "0 0 0"};
        // The seven preset swatches sit 22 apart on row 135. Each one sets all three channels at
        // once.
        for (int i = 0; i < 7; i++) { click(12 + 22 * i, 135); assertEquals("1 " + presets[i], boxes()); }
        for (int y = 80; y <= 116; y += 18) { click(120, y); click(140, y); }
        assertEquals("1 15 15 15", boxes());
        for (int y = 80; y <= 116; y += 18) { type(y, "250"); click(140, y); }
        assertEquals("1 255 255 255", boxes());

        String[] patterns = {"蜂窝", "方格", "三角", "电路", "无纹路"};
        for (int i = 0; i < 5; i++) { click(12 + 40 * i, 155); assertDrawn("§e" + patterns[i]); }
        click(120, 175); assertDrawn("§f1");
        // Starting from 1, which the decrease could not lower, five increases stop at 5, the
        // maximum.
        for (int i = 0; i < 5; i++) click(140, 175);
        assertDrawn("§f5");
        click(20, 195); assertDrawn("§c✘ 全部阻挡");
        click(20, 195); assertDrawn("§a✔ 友好生物通行");

        // Alone, the dropdown's one drawn row takes clicks; a click below it closes it.
        click(100, 25); click(100, 45);
        assertDrawn("§7无其他玩家在线");
        click(100, 60);
        assertFalse(frame().stream().anyMatch(t -> t.text().contains("无其他玩家")));

        for (int i = 0; i < 8; i++) TestHost.join(steve.serverLevel(), "P" + i);
        click(100, 25);
        assertDrawn("P0", "P5");
        // The list draws six rows, P0 to P5. One scroll notch moves it down two rows to P2 to P7,
        // and Steve himself is never listed.
        MC.screen.mouseScrolled(L + 100, T + 60, 0, -1);
        assertDrawn("P2", "P7");
        assertFalse(frame().stream().anyMatch(t -> t.text().equals("P1") || t.text().equals("Steve")));
        // 40 is the first visible row, now P2. A second click unblocks it.
        click(100, 40);
        assertEquals(BLOCKED, colour("P2"));
        click(100, 40);
        assertNotEquals(BLOCKED, colour("P2"));
    }

    @Test
    void aPlayerWhoIsNotTheOwnerChangesAllButTheBlockedList() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        ServerPlayer alex = TestHost.join(steve.serverLevel(), "Alex");
        ShieldGeneratorBlockEntity be = TestHost.place(alex, POS);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        be.setBlockedPlayers(Set.of(a));
        rightClick(steve);
        assertDrawn("§7▼ 玩家权限 (仅所有者可编辑)");
        click(100, 25);
        // A non-owner's dropdown does not open, so no player name is drawn.
        assertFalse(frame().stream().anyMatch(t -> t.text().equals("Alex")));
        type(50, "20");
        click(20, 195);
        // The server-side list changes after the screen opened, so the packet carries the old set
        // {a} while the server keeps {a, b}.
        be.setBlockedPlayers(Set.of(a, b));
        click(20, 215);
        assertEquals(List.of(new ShieldRadiusPacket(POS, 20, 0x00CCFF, 0, 1, false, Set.of(a))), steve.connection.received());
        assertEquals(List.of(20, 0x00CCFF, 0, 1, false, Set.of(a, b)), settings(be));
        assertEquals("§b护盾已更新 | 范围: 20 格 | §c全部阻挡 | 禁止玩家: 2 | §e非所有者", steve.getLastMessage().getString());

        // A packet for a generator whose settings are not open changes nothing.
        BlockPos far = POS.offset(300, 0, 0);
        ShieldGeneratorBlockEntity other = TestHost.place(alex, far);
        PacketDistributor.sendToServer(new ShieldRadiusPacket(far, 5, 0, 0, 1, false, Set.of()));
        // The generator at far keeps every default, including passthrough on and an empty blocked
        // set.
        assertEquals(List.of(32, 0x00CCFF, 0, 1, true, Set.of()), settings(other));
    }

    @Test
    void theScreenPutsTheFontTexturesItDrawsWithNearestFilteringBackToLinear() {
        ServerPlayer steve = TestHost.startWithLocalPlayer("Steve");
        TestHost.placePowered(steve, POS);
        List<DynamicTexture> fonts = List.of(new DynamicTexture(new NativeImage(1, 1, false)), new DynamicTexture(new NativeImage(1, 1, false)));
        MC.getTextureManager().register(ResourceLocation.withDefaultNamespace("font/default"), fonts.get(0));
        MC.getTextureManager().register(ResourceLocation.withDefaultNamespace("font/ascii"), fonts.get(1));
        rightClick(steve);
        // One frame with the screen open draws with both font textures.
        frame();
        for (DynamicTexture font : fonts) // GL_TEXTURE_MIN_FILTER and GL_TEXTURE_MAG_FILTER are GL_LINEAR, which needs no mipmaps
            assertEquals(List.of(9729, 9729), List.of(GlStateManager.texParameter(font.getId(), 10241), GlStateManager.texParameter(font.getId(), 10240)));
    }
}
