// Stand-in for Minecraft's Mob: a living entity that spawns on its own; a plain Mob is a friendly one.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level) { super(level); }
}
