// Stand-in for Minecraft's RecipeOutput: receives each finished recipe (as JSON) under its id.
package net.minecraft.data.recipes;

public interface RecipeOutput {
    void accept(net.minecraft.resources.ResourceLocation id, com.google.gson.JsonObject recipe);
}
