// Stand-in for Minecraft's NBT Tag: a compound or a list (other values are kept as plain Java values).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;
}
