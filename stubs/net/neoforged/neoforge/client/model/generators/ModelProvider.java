// Stand-in for NeoForge's ModelProvider: the models built under one folder, written to assets/<ns>/models/<path>.json.
package net.neoforged.neoforge.client.model.generators;

import java.io.IOException;
import java.util.*;
import java.util.function.BiFunction;

import net.minecraft.data.*;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    protected final String modid;
    protected final ExistingFileHelper existingFileHelper;
    private final String folder;
    private final BiFunction<ResourceLocation, ExistingFileHelper, T> factory;
    private final PackOutput.PathProvider paths;
    private final Map<ResourceLocation, T> models = new LinkedHashMap<>();

    protected ModelProvider(PackOutput output, String modid, String folder, BiFunction<ResourceLocation, ExistingFileHelper, T> factory,
                            ExistingFileHelper existingFileHelper) {
        this.modid = modid;
        this.folder = folder;
        this.factory = factory;
        this.existingFileHelper = existingFileHelper;
        paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models");
    }

    protected abstract void registerModels();

    public ResourceLocation modLoc(String path) { return ResourceLocation.fromNamespaceAndPath(modid, path); }

    public T getBuilder(String path) {
        ResourceLocation loc = path.contains(":") ? ResourceLocation.parse(path) : modLoc(path);
        if (!loc.getPath().contains("/")) loc = ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), folder + "/" + loc.getPath());
        return models.computeIfAbsent(loc, l -> factory.apply(l, existingFileHelper));
    }

    /**
     * The parent is taken unchecked in this stub; NeoForge wraps it as an existing model file,
     * which fails when the ExistingFileHelper lacks it.
     */
    public T withExistingParent(String name, ResourceLocation parent) { return getBuilder(name).parent(new ModelFile.UncheckedModelFile(parent)); }

    @Override
    public void run() throws IOException {
        registerModels();
        writeModels();
    }

    void writeModels() throws IOException {
        for (T model : models.values()) DataProvider.saveStable(model.toJson(), paths.json(model.getLocation()));
    }
}
