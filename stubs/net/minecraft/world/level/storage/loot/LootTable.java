// Stand-in for Minecraft's LootTable: only the type in loot table ids (ResourceKey<LootTable>); tables are built as JSON.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {}
}
