// Stand-in for Minecraft's DataProvider: one generator step; also the shared JSON building and pretty writing.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.*;

import com.google.gson.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public interface DataProvider {
    Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    void run() throws IOException;

    static void saveStable(Object json, Path path) throws IOException {
        Files.createDirectories(path.getParent());
        // Keys keep insertion order; Minecraft's saveStable sorts keys and skips unchanged files.
        Files.writeString(path, GSON.toJson(json) + "\n");
    }

    // json("k1", v1, "k2", v2...): an object with these entries in order (values: strings, numbers, maps, lists, JSON).
    static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    static <T> String idOf(Registry<T> registry, T value) {
        ResourceLocation id = registry.getKey(value);
        if (id == null) throw new IllegalStateException(value + " is not registered in " + registry.name());
        return id.toString();
    }
}
