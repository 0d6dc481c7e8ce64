// Stand-in for Minecraft's GuiGraphics: drawing is not done, but the fills and strings drawn are recorded in order with their place.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    private final List<Record> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) { drawn.add(new Fill(x1, y1, x2, y2, color)); }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    /** Every string drawn on this frame, in order. */
    public List<Text> texts() { return drawn.stream().filter(Text.class::isInstance).map(Text.class::cast).toList(); }

    /** Every fill and string drawn on this frame, in order. */
    public List<Record> drawn() { return drawn; }
}
