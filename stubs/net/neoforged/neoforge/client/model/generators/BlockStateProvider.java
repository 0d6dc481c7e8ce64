// Stand-in for NeoForge's BlockStateProvider: block states plus their block and item models, under assets/<modid>/.
package net.neoforged.neoforge.client.model.generators;

import java.io.IOException;
import java.util.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockStateProvider implements DataProvider {
    private final String modid;
    private final PackOutput.PathProvider paths;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    private final Map<ResourceLocation, String> stateModels = new LinkedHashMap<>();

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper helper) {
        this.modid = modid;
        paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        blockModels = new BlockModelProvider(output, modid, helper) { @Override protected void registerModels() {} };
        itemModels = new ItemModelProvider(output, modid, helper) { @Override protected void registerModels() {} };
    }

    protected abstract void registerStatesAndModels();

    public BlockModelProvider models() { return blockModels; }
    public ResourceLocation modLoc(String path) { return ResourceLocation.fromNamespaceAndPath(modid, path); }

    public void simpleBlock(Block block, ModelFile model) {
        ResourceLocation id = ResourceLocation.parse(DataProvider.idOf(BuiltInRegistries.BLOCK, block));
        if (stateModels.put(id, model.getLocation().toString()) != null) throw new IllegalStateException("Duplicate block state for " + id);
    }

    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels.getBuilder(ResourceLocation.parse(DataProvider.idOf(BuiltInRegistries.BLOCK, block)).getPath()).parent(model);
    }

    /**
     * Takes no cache and writes at once, while NeoForge's run takes a CachedOutput and returns a
     * future.
     */
    @Override
    public void run() throws IOException {
        registerStatesAndModels();
        blockModels.writeModels();
        itemModels.writeModels();
        for (var e : stateModels.entrySet())
            DataProvider.saveStable(Map.of("variants", Map.of("", Map.of("model", e.getValue()))), paths.json(e.getKey()));
    }
}
