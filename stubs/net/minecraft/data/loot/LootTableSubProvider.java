// Stand-in for Minecraft's LootTableSubProvider: hands each loot table it builds (as JSON) to the output.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public interface LootTableSubProvider {
    void generate(java.util.function.BiConsumer<ResourceKey<LootTable>, JsonObject> output);
}
