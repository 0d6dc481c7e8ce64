// Stand-in for Minecraft's player Inventory: only its player is used.
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) { this.player = player; }
}
