// Stand-in for NeoForge's BlockModelBuilder: a block model being built.
package net.neoforged.neoforge.client.model.generators;

public class BlockModelBuilder extends ModelBuilder<BlockModelBuilder> {
    public BlockModelBuilder(net.minecraft.resources.ResourceLocation location, net.neoforged.neoforge.common.data.ExistingFileHelper helper) {
        super(location, helper);
    }
}
