// Stand-in for Minecraft's BlockLootSubProvider: block loot tables (<ns>:blocks/<path>); every known block needs one.
package net.minecraft.data.loot;

import java.util.*;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.*;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    private final Set<Item> explosionResistant;
    private final Map<ResourceLocation, JsonObject> tables = new LinkedHashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
    }

    protected abstract void generate();
    protected abstract Iterable<Block> getKnownBlocks();

    public void dropSelf(Block block) {
        Item item = block.asItem();
        JsonObject pool = DataProvider.json("rolls", 1.0, "bonus_rolls", 0.0,
                "entries", List.of(DataProvider.json("type", "minecraft:item", "name", DataProvider.idOf(BuiltInRegistries.ITEM, item))));
        if (!explosionResistant.contains(item)) pool.add("conditions", DataProvider.GSON.toJsonTree(List.of(Map.of("condition", "minecraft:survives_explosion"))));
        // A second table for the same block throws here; Minecraft's dropSelf replaces the earlier
        // one.
        if (tables.put(tableId(block), DataProvider.json("pools", List.of(pool))) != null) throw new IllegalStateException("Duplicate loot table " + tableId(block));
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, JsonObject> output) {
        generate();
        // Leftover tables for blocks not in getKnownBlocks are dropped silently here, where
        // Minecraft throws.
        for (Block block : getKnownBlocks()) {
            JsonObject table = tables.remove(tableId(block));
            if (table == null) throw new IllegalStateException("Missing loot table '" + tableId(block) + "' for a known block");
            output.accept(ResourceKey.create(ResourceLocation.withDefaultNamespace("loot_table"), tableId(block)), table);
        }
    }

    private static ResourceLocation tableId(Block block) {
        ResourceLocation id = ResourceLocation.parse(DataProvider.idOf(BuiltInRegistries.BLOCK, block));
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath());
    }
}
