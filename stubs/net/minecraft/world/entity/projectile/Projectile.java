// Stand-in for Minecraft's Projectile: a shot with an owner; its impact goes through NeoForge's impact event.
package net.minecraft.world.entity.projectile;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class Projectile extends Entity {
    @Nullable private Entity owner;

    public Projectile(Level level) { super(level); }

    @Nullable public Entity getOwner() { return owner; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    /** The projectile meets target: unless the impact event is cancelled, a living target takes damage and the shot is used up. */
    public boolean hit(Entity target) {
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this)).isCanceled()) return false;
        // Fixed 4 damage; in Minecraft, each projectile subclass decides its damage and removal.
        if (target instanceof LivingEntity living) living.hurt(4);
        if (isAlive()) discard();
        return true;
    }
}
