// Stand-in for NeoForge's ModelBuilder: a model's parent and textures (each texture must exist), as JSON.
package net.neoforged.neoforge.client.model.generators;

import java.util.*;

import com.google.gson.JsonObject;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

@SuppressWarnings("unchecked")
public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    private final ExistingFileHelper existingFileHelper;
    private final Map<String, String> textures = new LinkedHashMap<>();
    private ModelFile parent;

    protected ModelBuilder(ResourceLocation location, ExistingFileHelper existingFileHelper) {
        super(location);
        this.existingFileHelper = existingFileHelper;
    }

    /**
     * The parent is not checked here, while NeoForge's parent asserts that the parent model
     * exists.
     */
    public T parent(ModelFile parent) {
        this.parent = parent;
        return (T) this;
    }

    public T texture(String key, ResourceLocation texture) {
        if (!existingFileHelper.exists(texture, "textures", ".png"))
            throw new IllegalArgumentException("Texture " + texture + " does not exist in any known resource pack");
        textures.put(key, texture.toString());
        return (T) this;
    }

    public JsonObject toJson() {
        JsonObject json = parent == null ? new JsonObject() : DataProvider.json("parent", parent.getLocation().toString());
        if (!textures.isEmpty()) json.add("textures", DataProvider.GSON.toJsonTree(textures));
        return json;
    }
}
