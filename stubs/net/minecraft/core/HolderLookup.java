// Stand-in for Minecraft's HolderLookup: the registry lookup handed to saving and loading; nothing here reads it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
