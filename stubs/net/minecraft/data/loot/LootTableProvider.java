// Stand-in for Minecraft's LootTableProvider: runs its sub-providers and writes data/<ns>/loot_table/<path>.json.
package net.minecraft.data.loot;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider paths;
    private final Set<ResourceKey<LootTable>> required;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables, List<SubProviderEntry> subProviders,
                             CompletableFuture<HolderLookup.Provider> registries) {
        paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table");
        required = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public void run() throws IOException {
        Map<ResourceLocation, JsonObject> tables = new LinkedHashMap<>();
        // Sub-providers run one after another on the calling thread here, while Minecraft's
        // DataProvider.run returns a CompletableFuture.
        for (SubProviderEntry entry : subProviders)
            entry.provider().apply(registries.join()).generate((key, table) -> {
                JsonObject typed = DataProvider.json("type", entry.paramSet().name());
                table.entrySet().forEach(e -> typed.add(e.getKey(), e.getValue()));
                if (tables.put(key.location(), typed) != null) throw new IllegalStateException("Duplicate loot table " + key.location());
            });
        // Only required tables are checked here; Minecraft also validates every table's contents
        // and fails the run on problems.
        for (ResourceKey<LootTable> key : required)
            if (!tables.containsKey(key.location())) throw new IllegalStateException("Missing required loot table " + key.location());
        for (var e : tables.entrySet()) DataProvider.saveStable(e.getValue(), paths.json(e.getKey()));
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {}
}
