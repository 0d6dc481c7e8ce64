// Stand-in for Minecraft's RecipeProvider: collects the mod's recipes and writes data/<ns>/recipe/<path>.json.
package net.minecraft.data.recipes;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider implements DataProvider {
    private final PackOutput.PathProvider paths;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.registries = registries;
    }

    protected abstract void buildRecipes(RecipeOutput output);

    /**
     * The item is ignored here; Minecraft builds an inventory-changed trigger for it.
     */
    protected static Criterion has(ItemLike item) {
        return new Criterion();
    }

    @Override
    public void run() throws IOException {
        registries.join();
        Map<ResourceLocation, JsonObject> recipes = new LinkedHashMap<>();
        buildRecipes((id, recipe) -> {
            if (recipes.put(id, recipe) != null) throw new IllegalStateException("Duplicate recipe " + id);
        });
        // No recipe advancements are written here, unlike Minecraft's RecipeProvider.
        for (var e : recipes.entrySet()) DataProvider.saveStable(e.getValue(), paths.json(e.getKey()));
    }

    /** In place of Minecraft's advancement Criterion: "has this item in the inventory". */
    public record Criterion() {}
}
