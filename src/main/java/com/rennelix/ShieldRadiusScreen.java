/*
 * Client-side container screen for a shield generator block. The constructor copies the menu's
 * radius, packed RGB color, pattern, line width, friendly-passthrough flag and blocked-player set
 * into local fields, and every widget that init builds edits only those copies. Only the confirm
 * button writes the copies back into the menu and calls sendToServer, so cancel or close discards
 * all edits. renderBg draws the frame, the values and a color preview. render draws the widgets,
 * the four edit boxes and, when it is open, a scrollable list of other players whose blocked state
 * mouseClicked toggles. Font textures use nearest filtering for each frame and go back to linear
 * at its end.
 */
package com.rennelix;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ShieldRadiusScreen extends AbstractContainerScreen<ShieldRadiusMenu> {
    /**
     * These boxes are registered with addWidget rather than addRenderableWidget, so render draws
     * them itself after super.render.
     */
    private EditBox radiusInput, rInput, gInput, bInput;
    /**
     * The color channels start as bytes unpacked from the menu's color and are kept in 0–255. The
     * radius is kept in 1–100 by every control that changes it.
     */
    private int currentRadius, currentR, currentG, currentB;
    private int currentPattern, currentLineWidth;
    private boolean currentFriendly;
    /**
     * This is a private copy of the menu's set, so toggling rows here leaves the menu untouched
     * until confirm. LinkedHashSet keeps the insertion order when the set is copied back.
     */
    private final Set<UUID> currentBlockedPlayers;

    /**
     * Only the owner's playerButton can set this to true, so playerButton is non-null whenever the
     * dropdown is open.
     */
    private boolean playerDropdownOpen = false;
    private SciFiButton playerButton;
    private int dropdownScrollOffset = 0;
    private static final int DROPDOWN_MAX_VISIBLE = 6;
    private static final int DROPDOWN_ROW_HEIGHT = 14;

    /**
     * The array position is the pattern index stored in currentPattern and sent to the menu, so
     * the order of entries matters.
     */
    private static final String[] PATTERN_NAMES = {"蜂窝", "方格", "三角", "电路", "无纹路"};

    /**
     * Colors are ARGB ints; the top byte is alpha, for example 0xE0 makes the background mostly
     * opaque.
     */
    private static final int COL_BG = 0xE0080C18;
    private static final int COL_BORDER = 0xFF00CCFF;
    private static final int COL_BORDER2 = 0xFF005577;
    private static final int COL_PANEL = 0xCC0A1020;
    private static final int COL_HIGHLIGHT = 0x3300CCFF;
    private static final int COL_TEXT = 0xFF00CCFF;
    private static final int COL_TEXT_DIM = 0xFF668899;
    private static final int COL_ACCENT = 0xFF00FFCC;

    /**
     * These are candidate locations for font textures. Any that is absent or throws is skipped by
     * setFontTextureFilter, so the list can hold entries that do not resolve.
     */
    private static final ResourceLocation[] FONT_TEXTURES = {
        ResourceLocation.withDefaultNamespace("font/default"),
        ResourceLocation.withDefaultNamespace("font/ascii"),
        ResourceLocation.withDefaultNamespace("textures/font/ascii.png"),
        ResourceLocation.withDefaultNamespace("textures/font/latin.png"),
        ResourceLocation.withDefaultNamespace("textures/atlas/font.png"),
        ResourceLocation.withDefaultNamespace("textures/atlas/font"),
    };

    // Sets GL_TEXTURE_2D min/mag filters to GL_NEAREST so text renders crisp
    private void forceNearestOnAllTextures() {
        setFontTextureFilter(9728);
        // These two calls act on whatever texture is bound after the loop, which is the last font
        // texture the loop bound if any was found.
        GlStateManager._texParameter(3553, 10241, 9728);
        GlStateManager._texParameter(3553, 10240, 9728);
    }

    // Binds each font texture and sets its min/mag filter to GL_NEAREST (9728) or GL_LINEAR (9729)
    private void setFontTextureFilter(int filter) {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (ResourceLocation loc : FONT_TEXTURES) {
            try {
                // A null result or an exception skips only this entry, and the loop continues with
                // the rest.
                AbstractTexture tex = tm.getTexture(loc);
                if (tex != null) {
                    tex.bind();
                    // 3553, 10241 and 10240 are the GL constants GL_TEXTURE_2D,
                    // GL_TEXTURE_MIN_FILTER and GL_TEXTURE_MAG_FILTER. The parameters
                    // apply to whichever texture was just bound.
                    GlStateManager._texParameter(3553, 10241, filter);
                    GlStateManager._texParameter(3553, 10240, filter);
                }
            } catch (Exception e) {}
        }
    }

    public ShieldRadiusScreen(ShieldRadiusMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.currentRadius = menu.getRadius();
        int color = menu.getColor();
        // Worked example: color 0x00CCFF gives R = 0, G = 0xCC = 204, B = 0xFF = 255.
        this.currentR = (color >> 16) & 0xFF;
        this.currentG = (color >> 8) & 0xFF;
        this.currentB = color & 0xFF;
        this.currentPattern = menu.getPattern();
        this.currentLineWidth = menu.getLineWidth();
        this.currentFriendly = menu.isFriendlyPassthrough();
        this.currentBlockedPlayers = new LinkedHashSet<>(menu.getBlockedPlayers());
        // The size is set after super so the vanilla init, which centres the panel from imageWidth
        // and imageHeight, uses 220×260.
        this.imageWidth = 220;
        this.imageHeight = 260;
    }

    @Override
    protected void init() {
        super.init();
        int x = this.leftPos, y = this.topPos;

        // With no client player myUUID stays null, so only a menu without an owner counts as
        // owned.
        UUID myUUID = minecraft != null && minecraft.player != null ? minecraft.player.getUUID() : null;
        // A null owner UUID lets anyone edit. Otherwise the local player's UUID must match.
        boolean isOwner = menu.getOwnerUUID() == null || menu.getOwnerUUID().equals(myUUID);

        if (isOwner) {
            playerButton = addRenderableWidget(new SciFiButton(x + 10, y + 18, 200, 14,
                Component.literal("§e▼ 玩家权限 (" + currentBlockedPlayers.size() + "人禁止)"), b -> {
                playerDropdownOpen = !playerDropdownOpen;
                // Each reopening starts the list from its top row.
                if (playerDropdownOpen) dropdownScrollOffset = 0;
                b.setMessage(Component.literal(playerDropdownOpen
                    ? "§e▲ 玩家权限 (" + currentBlockedPlayers.size() + "人禁止)"
                    : "§e▼ 玩家权限 (" + currentBlockedPlayers.size() + "人禁止)"));
            }));
        } else {
            // Non-owners get a button with a no-op action, and playerButton stays null, so the
            // dropdown can never open for them.
            addRenderableWidget(new SciFiButton(x + 10, y + 18, 200, 14,
                Component.literal("§7▼ 玩家权限 (仅所有者可编辑)"), b -> {}));
        }

        radiusInput = new EditBox(font, x + 70, y + 46, 50, 14, Component.literal("Radius"));
        // The filter admits zero to three digits. An empty box is allowed, but it fails to parse,
        // so the responder leaves currentRadius unchanged.
        radiusInput.setFilter(s -> s.matches("\\d{0,3}"));
        radiusInput.setValue(String.valueOf(currentRadius));
        radiusInput.setResponder(s -> {
            // The value is clamped but the box text is not rewritten. Typing 250 sets the radius
            // to 100 while the box still shows 250.
            try { currentRadius = Math.max(1, Math.min(100, Integer.parseInt(s))); } catch (NumberFormatException ignored) {}
        });
        addWidget(radiusInput);
        addRenderableWidget(new SciFiButton(x + 15, y + 44, 30, 18, Component.literal("§c-5"), b -> {
            // Writing the new value into the box also runs the responder, which sees an already
            // clamped value, for example 3 − 5 → max(1, −2) = 1.
            currentRadius = Math.max(1, currentRadius - 5); radiusInput.setValue(String.valueOf(currentRadius));
        }));
        addRenderableWidget(new SciFiButton(x + 135, y + 44, 30, 18, Component.literal("§a+5"), b -> {
            currentRadius = Math.min(100, currentRadius + 5); radiusInput.setValue(String.valueOf(currentRadius));
        }));

        rInput = new EditBox(font, x + 70, y + 76, 36, 14, Component.literal("R"));
        rInput.setFilter(s -> s.matches("\\d{0,3}")); rInput.setValue(String.valueOf(currentR));
        // The same digit filter and 0–255 clamp are used for each channel. For example, typing 300
        // stores 255.
        rInput.setResponder(s -> { try { currentR = Math.max(0, Math.min(255, Integer.parseInt(s))); } catch (Exception ignored) {} });
        addWidget(rInput);
        gInput = new EditBox(font, x + 70, y + 94, 36, 14, Component.literal("G"));
        gInput.setFilter(s -> s.matches("\\d{0,3}")); gInput.setValue(String.valueOf(currentG));
        gInput.setResponder(s -> { try { currentG = Math.max(0, Math.min(255, Integer.parseInt(s))); } catch (Exception ignored) {} });
        addWidget(gInput);
        bInput = new EditBox(font, x + 70, y + 112, 36, 14, Component.literal("B"));
        bInput.setFilter(s -> s.matches("\\d{0,3}")); bInput.setValue(String.valueOf(currentB));
        bInput.setResponder(s -> { try { currentB = Math.max(0, Math.min(255, Integer.parseInt(s))); } catch (Exception ignored) {} });
        addWidget(bInput);

        // Each step changes a channel by 15 and clamps it, for example 250 + 15 → 255 and 10 − 15
        // → 0.
        addRenderableWidget(new SciFiButton(x + 112, y + 74, 18, 18, Component.literal("§c-"), b -> { currentR = Math.max(0, currentR - 15); rInput.setValue(String.valueOf(currentR)); }));
        addRenderableWidget(new SciFiButton(x + 134, y + 74, 18, 18, Component.literal("§a+"), b -> { currentR = Math.min(255, currentR + 15); rInput.setValue(String.valueOf(currentR)); }));
        addRenderableWidget(new SciFiButton(x + 112, y + 92, 18, 18, Component.literal("§c-"), b -> { currentG = Math.max(0, currentG - 15); gInput.setValue(String.valueOf(currentG)); }));
        addRenderableWidget(new SciFiButton(x + 134, y + 92, 18, 18, Component.literal("§a+"), b -> { currentG = Math.min(255, currentG + 15); gInput.setValue(String.valueOf(currentG)); }));
        addRenderableWidget(new SciFiButton(x + 112, y + 110, 18, 18, Component.literal("§c-"), b -> { currentB = Math.max(0, currentB - 15); bInput.setValue(String.valueOf(currentB)); }));
        addRenderableWidget(new SciFiButton(x + 134, y + 110, 18, 18, Component.literal("§a+"), b -> { currentB = Math.min(255, currentB + 15); bInput.setValue(String.valueOf(currentB)); }));

        int presetY = y + 130;
        // Presets set all three channels at once, then push them into the boxes through
        // updateColorInputs. The last preset is black, 0,0,0.
        addRenderableWidget(new SciFiButton(x + 10, presetY, 18, 14, Component.literal("§b█"), b -> { currentR = 0; currentG = 204; currentB = 255; updateColorInputs(); }));
        addRenderableWidget(new SciFiButton(x + 32, presetY, 18, 14, Component.literal("§a█"), b -> { currentR = 0; currentG = 255; currentB = 100; updateColorInputs(); }));
        addRenderableWidget(new SciFiButton(x + 54, presetY, 18, 14, Component.literal("§e█"), b -> { currentR = 255; currentG = 255; currentB = 0; updateColorInputs(); }));
        addRenderableWidget(new SciFiButton(x + 76, presetY, 18, 14, Component.literal("§c█"), b -> { currentR = 255; currentG = 50; currentB = 50; updateColorInputs(); }));
        addRenderableWidget(new SciFiButton(x + 98, presetY, 18, 14, Component.literal("§d█"), b -> { currentR = 180; currentG = 0; currentB = 255; updateColorInputs(); }));
        addRenderableWidget(new SciFiButton(x + 120, presetY, 18, 14, Component.literal("§6█"), b -> { currentR = 255; currentG = 150; currentB = 0; updateColorInputs(); }));
        addRenderableWidget(new SciFiButton(x + 142, presetY, 18, 14, Component.literal("§7○"), b -> { currentR = 0; currentG = 0; currentB = 0; updateColorInputs(); }));

        int patY = y + 150;
        for (int i = 0; i < PATTERN_NAMES.length; i++) {
            // The copy p is needed because the lambda cannot capture the changing loop variable i.
            final int p = i;
            // Buttons are 40 px apart, so the fifth (i = 4) spans x+170 to x+208, inside the 220
            // px panel.
            addRenderableWidget(new SciFiButton(x + 10 + i * 40, patY, 38, 14, Component.literal(PATTERN_NAMES[i]), b -> currentPattern = p));
        }

        int lwY = y + 170;
        // The line width is kept in 1–5 by these buttons. The value copied from the menu is not
        // clamped here.
        addRenderableWidget(new SciFiButton(x + 112, lwY, 18, 14, Component.literal("§c-"), b -> currentLineWidth = Math.max(1, currentLineWidth - 1)));
        addRenderableWidget(new SciFiButton(x + 134, lwY, 18, 14, Component.literal("§a+"), b -> currentLineWidth = Math.min(5, currentLineWidth + 1)));

        addRenderableWidget(new SciFiButton(x + 10, y + 190, 100, 14,
            Component.literal(currentFriendly ? "§a✔ 友好生物通行" : "§c✘ 全部阻挡"), b -> {
            // The button label is rebuilt from the flag after each toggle, so the label always
            // matches currentFriendly.
            currentFriendly = !currentFriendly;
            b.setMessage(Component.literal(currentFriendly ? "§a✔ 友好生物通行" : "§c✘ 全部阻挡"));
        }));

        int btnY = y + 212;
        addRenderableWidget(new SciFiButton(x + 10, btnY, 50, 14, Component.literal("§a✔ 确认"), b -> {
            // All copies are written into the menu before sendToServer, so the packet carries the
            // edited values. Closing comes last.
            menu.setRadius(currentRadius);
            menu.setColor((currentR << 16) | (currentG << 8) | currentB);
            menu.setPattern(currentPattern);
            menu.setLineWidth(currentLineWidth);
            menu.setFriendlyPassthrough(currentFriendly);
            // The menu's set is cleared and refilled rather than replaced, so players removed here
            // are removed there as well.
            menu.getBlockedPlayers().clear();
            menu.getBlockedPlayers().addAll(currentBlockedPlayers);
            menu.sendToServer(); onClose();
        }));
        addRenderableWidget(new SciFiButton(x + 65, btnY, 50, 14, Component.literal("§c✘ 取消"), b -> onClose()));
        addRenderableWidget(new SciFiButton(x + 120, btnY, 45, 14, Component.literal("§d贴图"), b -> {
            // The current screen is passed along so the file browser can come back to it.
            if (minecraft != null) minecraft.setScreen(new FileBrowserScreen(menu.getPos(), this));
        }));
        addRenderableWidget(new SciFiButton(x + 170, btnY, 40, 14, Component.literal("§c清除"), b -> {
            if (minecraft != null && minecraft.player != null) {
                // The clear request is an empty byte array with width and height 0.
                ShieldImagePackets.sendImageToServer(menu.getPos(), new byte[0], 0, 0);
                // The local texture cache is keyed by the block position packed through posKey, so
                // the stale image is dropped on the client at once.
                long key = ShieldImageStore.posKey(menu.getPos().getX(), menu.getPos().getY(), menu.getPos().getZ());
                ShieldImageStore.removeTexture(key);
                minecraft.player.displayClientMessage(Component.literal("§e贴图已清除"), true);
            }
        }));
    }

    /**
     * The setValue calls also fire the responders, which reclamp the values already held in the
     * fields.
     */
    private void updateColorInputs() {
        rInput.setValue(String.valueOf(currentR));
        gInput.setValue(String.valueOf(currentG));
        bInput.setValue(String.valueOf(currentB));
    }

    private List<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        if (minecraft != null && minecraft.level != null) {
            for (Player p : minecraft.level.players()) {
                // The local player is skipped, so the owner can never block themselves from the
                // list.
                if (minecraft.player != null && p.getUUID().equals(minecraft.player.getUUID())) continue;
                players.add(p);
            }
        }
        // The list is rebuilt on each call in the client level's order, so the row indices in
        // drawing and clicking match only within the same frame's state.
        return players;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos, w = this.imageWidth, h = this.imageHeight;

        // Outer 1 px border in COL_BORDER, then an inner 1 px border in COL_BORDER2 just inside
        // it.
        g.fill(x, y, x + w, y + h, COL_BG);
        g.fill(x, y, x + w, y + 1, COL_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, COL_BORDER);
        g.fill(x, y, x + 1, y + h, COL_BORDER);
        g.fill(x + w - 1, y, x + w, y + h, COL_BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, COL_BORDER2);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, COL_BORDER2);
        g.fill(x + 1, y + 1, x + 2, y + h - 1, COL_BORDER2);
        g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, COL_BORDER2);

        drawCorner(g, x + 2, y + 2, true, true);
        // Right-side corners start at w − 8. With a 5 px arm they end 3 px inside the right edge,
        // matching the left ones that start at +2.
        drawCorner(g, x + w - 8, y + 2, false, true);
        drawCorner(g, x + 2, y + h - 8, true, false);
        drawCorner(g, x + w - 8, y + h - 8, false, false);

        g.fill(x + 3, y + 3, x + w - 3, y + 16, 0xCC001122);
        g.fill(x + 3, y + 16, x + w - 3, y + 17, COL_BORDER2);
        // Title bar fills rows y+3 to y+16, with a dim line under it at y+16.
        g.drawCenteredString(font, "§b◆ 护盾发生器 ◆", x + w / 2, y + 5, COL_TEXT);

        int divY1 = y + 36;
        g.fill(x + 8, divY1, x + w - 8, divY1 + 1, 0x44005577);
        drawHoloDots(g, x + 8, divY1, x + w - 8);

        int divY2 = y + 145;
        g.fill(x + 8, divY2, x + w - 8, divY2 + 1, 0x44005577);
        drawHoloDots(g, x + 8, divY2, x + w - 8);

        int divY3 = y + 186;
        g.fill(x + 8, divY3, x + w - 8, divY3 + 1, 0x44005577);
        drawHoloDots(g, x + 8, divY3, x + w - 8);

        int divY4 = y + 206;
        g.fill(x + 8, divY4, x + w - 8, divY4 + 1, 0x44005577);

        // The radius label is drawn at x+85, between the −5 and +5 buttons, and below its edit
        // box.
        g.drawCenteredString(font, "§f" + currentRadius + " §7格", x + 85, y + 62, 0xFFCCDDDD);
        g.drawString(font, "§cR", x + 56, y + 79, 0xFFFF5555);
        g.drawString(font, "§aG", x + 56, y + 97, 0xFF55FF55);
        g.drawString(font, "§9B", x + 56, y + 115, 0xFF5599FF);
        // currentPattern indexes PATTERN_NAMES directly, so it must be 0–4 when the screen draws.
        g.drawString(font, "§e" + PATTERN_NAMES[currentPattern], x + 10, y + 168, COL_ACCENT);
        g.drawCenteredString(font, "§f" + currentLineWidth, x + 132, y + 173, 0xFFCCDDDD);

        int pvX = x + 160, pvY = y + 76, pvW = 40, pvH = 40;
        // Alpha is forced to 0xFF so the swatch is opaque. Worked example: 0,204,255 → 0xFF00CCFF.
        int previewColor = 0xFF000000 | (currentR << 16) | (currentG << 8) | currentB;
        g.fill(pvX, pvY, pvX + pvW, pvY + pvH, previewColor);
        g.fill(pvX - 1, pvY - 1, pvX + pvW + 1, pvY, 0x8800CCFF);
        g.fill(pvX - 1, pvY + pvH, pvX + pvW + 1, pvY + pvH + 1, 0x8800CCFF);
        g.fill(pvX - 1, pvY, pvX, pvY + pvH, 0x8800CCFF);
        g.fill(pvX + pvW, pvY, pvX + pvW + 1, pvY + pvH, 0x8800CCFF);

        // Scanline overlay
        for (int sy = y + 4; sy < y + h - 4; sy += 4) {
            // A faint line every 4 px, with alpha 0x08.
            g.fill(x + 3, sy, x + w - 3, sy + 1, 0x0800CCFF);
        }
    }

    private void drawCorner(GuiGraphics g, int cx, int cy, boolean left, boolean top) {
        // Draws an L-shaped 5×5 bracket. The horizontal arm is on the top or bottom edge and the
        // vertical arm is on the left or right edge, according to the flags.
        int len = 5, c = COL_BORDER;
        if (left) {
            if (top) g.fill(cx, cy, cx + len, cy + 1, c);
            g.fill(cx, cy, cx + 1, cy + len, c);
        } else {
            if (top) g.fill(cx, cy, cx + len, cy + 1, c);
            g.fill(cx + len - 1, cy, cx + len, cy + len, c);
        }
        // Bottom corners get their horizontal arm on the last row (cy+4). The same fill serves
        // both the left and the right case.
        if (!top) {
            if (left) { g.fill(cx, cy + len - 1, cx + len, cy + len, c); }
            else { g.fill(cx, cy + len - 1, cx + len, cy + len, c); }
        }
    }

    private void drawHoloDots(GuiGraphics g, int x1, int y, int x2) {
        // Each dot is 2 px wide, with a new one every 8 px from x1 up to but not past x2.
        for (int dx = x1; dx < x2; dx += 8) g.fill(dx, y, dx + 2, y + 1, 0x6600CCFF);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom layout.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Nearest filtering is forced before anything is drawn, and render() resets the font
        // textures to linear after the dropdown. This way every text and widget drawn in between
        // uses the crisp filter.
        forceNearestOnAllTextures();
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The edit boxes are drawn after super.render so they sit on top of the background and
        // buttons.
        radiusInput.render(guiGraphics, mouseX, mouseY, partialTick);
        rInput.render(guiGraphics, mouseX, mouseY, partialTick);
        gInput.render(guiGraphics, mouseX, mouseY, partialTick);
        bInput.render(guiGraphics, mouseX, mouseY, partialTick);

        // The dropdown is drawn last so it overlays the widgets beneath it.
        if (playerDropdownOpen) {
            drawPlayerDropdown(guiGraphics, leftPos, topPos, mouseX, mouseY);
        }

        // Restore GL_LINEAR filtering (9729; it needs no mipmaps) on the font textures set to nearest
        // above, and on no other texture.
        setFontTextureFilter(9729);
    }

    private void drawPlayerDropdown(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // The list is rebuilt each frame, so players who join or leave appear at once.
        List<Player> onlinePlayers = getOnlinePlayers();
        int dropX = x + 10, dropY = y + 32;
        int dropW = 200;
        int visibleCount = Math.min(onlinePlayers.size(), DROPDOWN_MAX_VISIBLE);
        // With no other players, one row is still reserved to hold the "no players" message. That
        // gives an 18 px box (14 + 4).
        if (visibleCount == 0) visibleCount = 1;
        int dropH = visibleCount * DROPDOWN_ROW_HEIGHT + 4;

        g.fill(dropX, dropY, dropX + dropW, dropY + dropH, 0xF0060A14);
        g.fill(dropX, dropY, dropX + dropW, dropY + 1, COL_BORDER);
        g.fill(dropX, dropY + dropH - 1, dropX + dropW, dropY + dropH, COL_BORDER);
        g.fill(dropX, dropY, dropX + 1, dropY + dropH, COL_BORDER);
        g.fill(dropX + dropW - 1, dropY, dropX + dropW, dropY + dropH, COL_BORDER);

        if (onlinePlayers.isEmpty()) {
            g.drawCenteredString(font, "§7无其他玩家在线", dropX + dropW / 2, dropY + 6, COL_TEXT_DIM);
            return;
        }

        // The scroll offset is clamped here, during drawing, rather than where it changes. Worked
        // example: 9 players gives maxScroll 3, so an offset of −2 becomes 0 and 7 becomes 3.
        int maxScroll = Math.max(0, onlinePlayers.size() - DROPDOWN_MAX_VISIBLE);
        dropdownScrollOffset = Math.max(0, Math.min(dropdownScrollOffset, maxScroll));

        // Row i shows player i + offset, and the loop stops at visibleCount or at the end of the
        // list.
        for (int i = 0; i < visibleCount && (i + dropdownScrollOffset) < onlinePlayers.size(); i++) {
            int idx = i + dropdownScrollOffset;
            Player p = onlinePlayers.get(idx);
            int rowY = dropY + 2 + i * DROPDOWN_ROW_HEIGHT;
            boolean isBlocked = currentBlockedPlayers.contains(p.getUUID());
            // The hover test uses the full row height, so it lines up with the row math in
            // mouseClicked.
            boolean isHover = mouseX >= dropX && mouseX <= dropX + dropW && mouseY >= rowY && mouseY < rowY + DROPDOWN_ROW_HEIGHT;

            if (isHover) {
                g.fill(dropX + 1, rowY, dropX + dropW - 1, rowY + DROPDOWN_ROW_HEIGHT, 0x2200CCFF);
            }

            String indicator = isBlocked ? "§c✘" : "§a✔";
            g.drawString(font, indicator, dropX + 4, rowY + 3, 0xFFFFFF);
            g.drawString(font, p.getName().getString(), dropX + 18, rowY + 3,
                isBlocked ? 0xFFFF5555 : 0xFF55FF55);
            String status = isBlocked ? "禁止" : "允许";
            g.drawString(font, status, dropX + dropW - font.width(status) - 4, rowY + 3,
                isBlocked ? 0xFFFF5555 : 0xFF55FF55);
        }

        // This block runs only when there are more than 6 players, so maxScroll is at least 1 and
        // the ratio below never divides by zero.
        if (onlinePlayers.size() > DROPDOWN_MAX_VISIBLE) {
            int sbH = dropH - 4, sbX = dropX + dropW - 3;
            g.fill(sbX, dropY + 2, sbX + 2, dropY + 2 + sbH, 0xFF112233);
            float ratio = (float) dropdownScrollOffset / maxScroll;
            // Worked example: 12 players, 6 visible, sbH = 84 gives thumbH = 84·6/12 = 42 and a
            // travel of 42 px. Offset 3 of maxScroll 6 puts the thumb 21 px down.
            int thumbH = Math.max(8, sbH * DROPDOWN_MAX_VISIBLE / onlinePlayers.size());
            int thumbY = dropY + 2 + (int)(ratio * (sbH - thumbH));
            g.fill(sbX, thumbY, sbX + 2, thumbY + thumbH, COL_BORDER);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (playerDropdownOpen) {
            int x = leftPos, y = topPos;
            int dropX = x + 10, dropY = y + 32;
            int dropW = 200;
            List<Player> onlinePlayers = getOnlinePlayers();
            // This recomputes the same list and height as drawPlayerDropdown so the click area
            // matches what was drawn, including the minimum of one row, so with no other players
            // the whole 18px "no players" row counts as inside.
            int visibleCount = Math.max(1, Math.min(onlinePlayers.size(), DROPDOWN_MAX_VISIBLE));
            int dropH = visibleCount * DROPDOWN_ROW_HEIGHT + 4;

            if (mx >= dropX && mx <= dropX + dropW && my >= dropY && my < dropY + dropH) {
                // The first 2 px of the box give a small negative quotient, which the int cast
                // truncates to 0, so they select the top visible row.
                int row = (int)((my - dropY - 2) / DROPDOWN_ROW_HEIGHT) + dropdownScrollOffset;
                // The upper bound limits hits to visible rows. Clicks on the padding or the empty
                // message row fall through, but are still consumed.
                if (row >= 0 && row < onlinePlayers.size() && row < dropdownScrollOffset + visibleCount) {
                    UUID clicked = onlinePlayers.get(row).getUUID();
                    // Each click toggles the player's membership in the local copy. The drawn ✔/✘
                    // changes on the next frame.
                    if (currentBlockedPlayers.contains(clicked)) {
                        currentBlockedPlayers.remove(clicked);
                    } else {
                        currentBlockedPlayers.add(clicked);
                    }
                }
                return true;
            }
            // A click outside the open dropdown only closes it. It is consumed and never reaches
            // the buttons or edit boxes underneath. Its toggle closes it and puts the label back.
            playerButton.onPress();
            return true;
        }

        // The explicit edit-box calls run only when super has not already consumed the click.
        if (super.mouseClicked(mx, my, button)) return true;
        if (radiusInput.mouseClicked(mx, my, button)) return true;
        if (rInput.mouseClicked(mx, my, button)) return true;
        if (gInput.mouseClicked(mx, my, button)) return true;
        if (bInput.mouseClicked(mx, my, button)) return true;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        if (playerDropdownOpen) {
            // Scrolling up (a positive amount) lowers the offset by 2 rows per unit. The result is
            // not clamped here; drawPlayerDropdown clamps it.
            dropdownScrollOffset -= (int)(verticalAmount * 2);
            return true;
        }
        return super.mouseScrolled(mx, my, horizontalAmount, verticalAmount);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
