// Stand-in for NeoForge's ItemModelBuilder: an item model being built.
package net.neoforged.neoforge.client.model.generators;

public class ItemModelBuilder extends ModelBuilder<ItemModelBuilder> {
    public ItemModelBuilder(net.minecraft.resources.ResourceLocation location, net.neoforged.neoforge.common.data.ExistingFileHelper helper) {
        super(location, helper);
    }
}
