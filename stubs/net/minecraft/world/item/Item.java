// Stand-in for Minecraft's Item: an item type; interactLivingEntity is what a right-click on a living entity calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    /**
     * Ignores properties; Minecraft's Item keeps them, such as the stack size.
     */
    public Item(Properties properties) {}

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override public Item asItem() { return this; }
    @Override public String toString() { return "Item{" + BuiltInRegistries.ITEM.getKey(this) + "}"; }

    /** Stack sizes play no part in the stand-in. */
    public static class Properties {
        public Properties stacksTo(int size) { return this; }
    }
}
