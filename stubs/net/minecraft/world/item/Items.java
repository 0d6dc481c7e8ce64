// Stand-in for Minecraft's Items: the vanilla items the mod's recipes name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item OBSIDIAN = register("obsidian");
    public static final Item DIAMOND = register("diamond");
    public static final Item GLASS = register("glass");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item PAPER = register("paper");

    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
