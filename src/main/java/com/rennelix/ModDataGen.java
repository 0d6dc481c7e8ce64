/*
 * Hooks the mod-bus GatherDataEvent and registers five data providers for the rennelix namespace.
 * The block state, item model and en_us language providers run when client data is requested, and
 * the loot table and recipe providers run when server data is requested. The files cover two
 * registered objects, the shield generator block and the pass permit item. BlockStates builds the
 * block model once and references it from both the block state and the block's item model, while
 * ItemModels writes item models by name. The lookup future is passed on unresolved to the
 * server-side providers.
 */
package com.rennelix;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.model.generators.BlockModelBuilder;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.data.LanguageProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * 数据生成器主事件处理。
 * 生成方块模型、物品模型、语言文件、配方、战利品表。
 */
@EventBusSubscriber(modid = "rennelix", bus = EventBusSubscriber.Bus.MOD)
public class ModDataGen {

    @SubscribeEvent
    public static void onGatherData(GatherDataEvent event) {
        DataGenerator gen = event.getGenerator();
        PackOutput output = gen.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();
        // This is a future, not a resolved registry; the loot and recipe providers receive it as
        // it is.
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // 客户端数据：方块状态 + 物品模型 + 语言
        gen.addProvider(event.includeClient(), new BlockStates(output, existingFileHelper));
        gen.addProvider(event.includeClient(), new ItemModels(output, existingFileHelper));
        gen.addProvider(event.includeClient(), new Lang(output));

        // 服务端数据：战利品表 + 配方
        gen.addProvider(event.includeServer(), new Loots(output, lookupProvider));
        gen.addProvider(event.includeServer(), new Recipes(output, lookupProvider));
    }

    // ═══════════════════════════════════════════
    // 方块状态 + 方块模型 + 方块物品模型
    // ═══════════════════════════════════════════
    static class BlockStates extends BlockStateProvider {
        BlockStates(PackOutput output, ExistingFileHelper helper) {
            super(output, "rennelix", helper);
        }

        /**
         * Builds one cube_all model whose six faces and break particles both use
         * textures/block/shield_generator, then uses that model for the block state and the block
         * item.
         */
        @Override
        protected void registerStatesAndModels() {
            // 护盾发生器：正方体模型，使用 all 纹理
            BlockModelBuilder model = models()
                    .getBuilder("shield_generator")
                    .parent(new ModelFile.UncheckedModelFile("block/cube_all"))
                    .texture("all", modLoc("block/shield_generator"))
                    .texture("particle", modLoc("block/shield_generator"));
            // simpleBlock writes a block state with one variant that points at the model;
            // simpleBlockItem writes the block's item model with that model as parent.
            simpleBlock(RenneLix.SHIELD_GENERATOR.get(), model);
            simpleBlockItem(RenneLix.SHIELD_GENERATOR.get(), model);
        }
    }

    // ═══════════════════════════════════════════
    // 物品模型
    // ═══════════════════════════════════════════
    static class ItemModels extends ItemModelProvider {
        ItemModels(PackOutput output, ExistingFileHelper helper) {
            super(output, "rennelix", helper);
        }

        /**
         * The block item model takes the block model as parent by path; the permit gets a flat
         * generated model whose texture is named after its registry id.
         */
        @Override
        protected void registerModels() {
            // 护盾发生器方块物品：继承方块模型
            withExistingParent(RenneLix.SHIELD_GENERATOR.getId().getPath(), modLoc("block/shield_generator"));
            // 通行证：普通物品
            basicItem(RenneLix.SHIELD_PASS_PERMIT.getId());
        }
    }

    // ═══════════════════════════════════════════
    // 英文语言文件
    // ═══════════════════════════════════════════
    static class Lang extends LanguageProvider {
        Lang(PackOutput output) {
            super(output, "rennelix", "en_us");
        }

        /**
         * addBlock and addItem derive translation keys from the registered objects. The two raw
         * keys must match, character for character, the keys used where the container title and
         * the creative tab are named, because nothing here links them.
         */
        @Override
        protected void addTranslations() {
            addBlock(RenneLix.SHIELD_GENERATOR, "Shield Generator");
            add("container.rennelix.shield_generator", "Shield Generator");
            addItem(RenneLix.SHIELD_PASS_PERMIT, "Pass Permit");
            add("itemGroup.rennelix", "Shield Mod");
        }
    }

    // ═══════════════════════════════════════════
    // 战利品表（方块破坏掉落）
    // ═══════════════════════════════════════════
    static class Loots extends LootTableProvider {
        Loots(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            // No loot table is listed as required, and one block sub-provider runs with the BLOCK
            // context parameter set.
            super(output, Collections.emptySet(),
                    List.of(new LootTableProvider.SubProviderEntry(BlockDrops::new, LootContextParamSets.BLOCK)),
                    lookupProvider);
        }

        static class BlockDrops extends BlockLootSubProvider {
            BlockDrops(HolderLookup.Provider lookupProvider) {
                // No items are treated as explosion-resistant, and every feature flag is enabled,
                // so no block is filtered out by flag.
                super(Set.of(), FeatureFlags.REGISTRY.allFlags(), lookupProvider);
            }

            @Override
            protected void generate() {
                // 护盾发生器：自掉落
                dropSelf(RenneLix.SHIELD_GENERATOR.get());
            }

            /**
             * Narrows the check that each known block received a table to this one block, so other
             * registered blocks need no table here.
             */
            @Override
            protected Iterable<Block> getKnownBlocks() {
                return List.of(RenneLix.SHIELD_GENERATOR.get());
            }
        }
    }

    // ═══════════════════════════════════════════
    // 配方
    // ═══════════════════════════════════════════
    static class Recipes extends RecipeProvider {
        Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            super(output, lookupProvider);
        }

        /**
         * Two shaped recipes with explicit ids. The generator takes 4 obsidian in the corners, 2
         * diamonds above and below the centre, 2 glass at the sides and an ender eye in the
         * middle. The permit leaves the corners empty and places paper above and below, diamonds
         * left and right and an ender eye in the centre, yielding one. Each recipe's unlock
         * advancement fires when the player holds the item named in unlockedBy.
         */
        @Override
        protected void buildRecipes(RecipeOutput recipeOutput) {
            // 护盾发生器 ODO/GEG/ODO
            ShapedRecipeBuilder.shaped(RecipeCategory.REDSTONE, RenneLix.SHIELD_GENERATOR.get())
                    .pattern("ODO")
                    .pattern("GEG")
                    .pattern("ODO")
                    .define('O', Items.OBSIDIAN)
                    .define('D', Items.DIAMOND)
                    .define('G', Items.GLASS)
                    .define('E', Items.ENDER_EYE)
                    .unlockedBy("has_ender_eye", has(Items.ENDER_EYE))
                    .save(recipeOutput, "rennelix:shield_generator");

            // 通行证 1x  P/DED/P
            ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, RenneLix.SHIELD_PASS_PERMIT.get(), 1)
                    .pattern(" P ")
                    .pattern("DED")
                    .pattern(" P ")
                    .define('P', Items.PAPER)
                    .define('D', Items.DIAMOND)
                    .define('E', Items.ENDER_EYE)
                    .unlockedBy("has_diamond", has(Items.DIAMOND))
                    .save(recipeOutput, "rennelix:shield_pass_permit");
        }
    }
}
