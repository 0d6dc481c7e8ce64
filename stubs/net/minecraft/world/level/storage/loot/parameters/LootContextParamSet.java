// Stand-in for Minecraft's LootContextParamSet: a kind of loot context; its name is a loot table's "type".
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParamSet(String name) {}
