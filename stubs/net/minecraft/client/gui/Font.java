// Stand-in for Minecraft's Font: a fixed width per character; § formatting codes take no room.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.replaceAll("§.", "").length() * CHAR_WIDTH; }
}
