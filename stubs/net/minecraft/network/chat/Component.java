// Stand-in for Minecraft's chat Component: literal text, or a translation key that reads as the key itself.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) { return new Text(text); }
    static Component translatable(String key) { return new Text(key); }
    static Component empty() { return new Text(""); }

    record Text(String getString) implements Component {
        @Override public String toString() { return getString; }
    }
}
