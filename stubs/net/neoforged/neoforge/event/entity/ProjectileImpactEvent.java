// Stand-in for NeoForge's ProjectileImpactEvent: a projectile about to hit; cancelling it stops the impact.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends Event implements ICancellableEvent {
    private final Projectile projectile;

    public ProjectileImpactEvent(Projectile projectile) { this.projectile = projectile; }

    public Projectile getProjectile() { return projectile; }
}
