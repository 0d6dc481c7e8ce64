// Stand-in for Minecraft's ShapedRecipeBuilder: builds, checks and emits a minecraft:crafting_shaped recipe.
package net.minecraft.data.recipes;

import java.util.*;

import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final JsonObject result;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Map<String, String>> key = new LinkedHashMap<>();
    private final Map<String, RecipeProvider.Criterion> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = DataProvider.json("id", DataProvider.idOf(BuiltInRegistries.ITEM, result.asItem()), "count", count);
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) { return shaped(category, result, 1); }
    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) { return new ShapedRecipeBuilder(category, result, count); }

    /**
     * Rows of different widths are accepted here; Minecraft's pattern throws when a row's width
     * differs from the first.
     */
    public ShapedRecipeBuilder pattern(String row) {
        rows.add(row);
        return this;
    }

    public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
        if (symbol == ' ' || key.containsKey(symbol)) throw new IllegalArgumentException("Symbol '" + symbol + "' is reserved or already defined");
        key.put(symbol, Map.of("item", DataProvider.idOf(BuiltInRegistries.ITEM, item.asItem())));
        return this;
    }

    public ShapedRecipeBuilder unlockedBy(String name, RecipeProvider.Criterion criterion) {
        criteria.put(name, criterion);
        return this;
    }

    public void save(RecipeOutput output, String id) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        // No limit on rows or columns is checked here, unlike Minecraft's three by three crafting
        // grid check.
        if (rows.isEmpty()) throw new IllegalStateException("No pattern is defined for shaped recipe " + id);
        Set<Character> unused = new HashSet<>(key.keySet());
        for (char c : String.join("", rows).replace(" ", "").toCharArray())
            if (!unused.remove(c) && !key.containsKey(c)) throw new IllegalStateException("Recipe " + id + ": symbol '" + c + "' is not defined");
        if (!unused.isEmpty()) throw new IllegalStateException("Recipe " + id + ": symbols defined but not used: " + unused);
        output.accept(ResourceLocation.parse(id), DataProvider.json("type", "minecraft:crafting_shaped", "category", category.getFolderName(),
                "pattern", rows, "key", key, "result", result));
    }
}
