// Stand-in for Minecraft's CreativeModeTab: only its key is used.
package net.minecraft.world.item;

public class CreativeModeTab {}
