/*
 * Button that paints itself with flat fills instead of the vanilla sprite: a translucent
 * background, a one-pixel border, corner brackets while hovered, and the label. Colours are picked
 * for three states: inactive, idle and hovered. Click handling and narration come from Button.
 */
package com.rennelix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class SciFiButton extends Button {

    private static final int COL_BG         = 0xCC0A1020;
    private static final int COL_BG_HOVER   = 0xDD0F1830;
    private static final int COL_BORDER     = 0xFF005577;
    private static final int COL_GLOW       = 0xFF00CCFF;
    private static final int COL_DISABLED   = 0xFF334455;

    public SciFiButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hover = this.isHovered();
        // An inactive button ignores hover and uses an opaque near-black background, with the
        // disabled colour for both border and text.
        int bg = active ? (hover ? COL_BG_HOVER : COL_BG) : 0xFF060810;
        int border = active ? (hover ? COL_GLOW : COL_BORDER) : COL_DISABLED;

        // 背景
        g.fill(getX(), getY(), getX() + width, getY() + height, bg);
        // 边框
        g.fill(getX(), getY(), getX() + width, getY() + 1, border);
        g.fill(getX(), getY() + height - 1, getX() + width, getY() + height, border);
        g.fill(getX(), getY(), getX() + 1, getY() + height, border);
        g.fill(getX() + width - 1, getY(), getX() + width, getY() + height, border);
        // 角落装饰
        if (hover && active) {
            drawCorner(g, getX() + 1, getY() + 1, true, true);
            drawCorner(g, getX() + width - 4, getY() + 1, false, true);
            drawCorner(g, getX() + 1, getY() + height - 4, true, false);
            drawCorner(g, getX() + width - 4, getY() + height - 4, false, false);
        }
        // 文字
        int textColor = active ? (hover ? 0xFF00FFCC : COL_GLOW) : COL_DISABLED;
        Font font = Minecraft.getInstance().font;
        // The label is clipped to the area 2 px inside the left and right edges and scrolls when
        // it is wider than that.
        renderScrollingString(g, font, getMessage(), getX() + 2, getY(), getX() + width - 2, getY() + height,
                textColor);
    }

    /**
     * Draws an L inside the 3x3 box at (cx, cy). The horizontal bar runs along the top row or the
     * bottom row (cy+2), and the vertical bar along the left column or the right column (cx+2).
     */
    private void drawCorner(GuiGraphics g, int cx, int cy, boolean left, boolean top) {
        int c = COL_GLOW;
        int by = top ? cy : cy + 2;
        if (left) {
            g.fill(cx, by, cx + 3, by + 1, c);
            g.fill(cx, cy, cx + 1, cy + 3, c);
        } else {
            g.fill(cx, by, cx + 3, by + 1, c);
            g.fill(cx + 2, cy, cx + 3, cy + 3, c);
        }
    }
}
