// Stand-in for Minecraft's DataFixTypes: which data fixer upgrades saved data; the mod passes none.
package net.minecraft.util.datafix;

/**
 * Empty here; Minecraft's enum has a constant for each kind of saved data.
 */
public enum DataFixTypes {}
