// Stand-in for Minecraft's player Inventory: the mod only passes it on.
package net.minecraft.world.entity.player;

public class Inventory {}
