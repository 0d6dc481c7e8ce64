// Stand-in for Minecraft's EditBox: a text field with a filter, a responder and a maximum length; the cursor stays at the end.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) { maxLength = length; if (value.length() > length) change(value.substring(0, length)); }
    public String getValue() { return value; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Takes the text when the filter accepts it, cut to the maximum length, and tells the responder. */
    public void setValue(String text) { if (filter.test(text)) change(text.length() > maxLength ? text.substring(0, maxLength) : text); }

    public void insertText(String text) {
        String next = value + text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (filter.test(next)) change(next);
    }

    private void change(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    public boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '§') return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace is the only key handled, dropping the last character; the game also handles
        // cursor movement, delete, selection and clipboard keys.
        if (!canConsumeInput() || keyCode != KEY_BACKSPACE) return false;
        if (!value.isEmpty() && filter.test(value.substring(0, value.length() - 1))) change(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the text is drawn, without the border, cursor or selection highlight that the
        // game's box draws.
        graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
    }
}
