// Stand-in for NeoForge's BlockModelProvider: block models, under models/block.
package net.neoforged.neoforge.client.model.generators;

public abstract class BlockModelProvider extends ModelProvider<BlockModelBuilder> {
    public BlockModelProvider(net.minecraft.data.PackOutput output, String modid, net.neoforged.neoforge.common.data.ExistingFileHelper helper) {
        super(output, modid, "block", BlockModelBuilder::new, helper);
    }
}
