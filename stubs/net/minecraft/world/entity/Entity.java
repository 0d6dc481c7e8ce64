// Stand-in for Minecraft's Entity: position, motion, rotation, UUID, name and life in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    protected UUID uuid = UUID.randomUUID();
    private Component customName;
    private boolean removed;

    public Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public UUID getUUID() { return uuid; }

    /**
     * Without a custom name this gives the class's simple name, where the game gives the entity
     * type's description.
     */
    public Component getName() { return customName != null ? customName : Component.literal(getClass().getSimpleName()); }
    public void setCustomName(Component name) { customName = name; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }

    /** Takes the entity out of its level. */
    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /** One game tick: the entity moves by its motion. */
    public void tick() { move(); }

    /**
     * Adds the motion to the position with no collision checks.
     */
    protected void move() { setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z); }
}
