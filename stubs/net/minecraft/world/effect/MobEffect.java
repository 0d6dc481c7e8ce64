// Stand-in for Minecraft's MobEffect: a kind of status effect.
package net.minecraft.world.effect;

/**
 * Empty here; Minecraft's MobEffect carries a category and colour.
 */
public final class MobEffect {}
