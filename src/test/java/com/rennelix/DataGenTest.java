/*
 * Runs the mod's data generation into a JUnit temporary directory and checks the written JSON.
 * generate loads the test host, posts a GatherDataEvent on the mod bus with the chosen client and
 * server flags, and runs the generator. json reads a file relative to that directory. The first
 * test checks each file that the blockstate, model, language, loot-table and recipe providers
 * write. The second test generates into two separate subdirectories and checks that the flags
 * decide whether assets, data, or both appear.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

class DataGenTest {
    /**
     * JUnit supplies a fresh empty directory for each test, so one test's output never satisfies
     * another test's checks.
     */
    @TempDir Path out;

    /**
     * The client and server flags go straight into the event. The second test shows client selects
     * the assets providers and server selects the data providers.
     */
    private void generate(Path dir, boolean client, boolean server) throws Exception {
        // The host must be loaded before the mod bus exists to receive the event.
        TestHost.load();
        DataGenerator gen = new DataGenerator(dir);
        ModLoader.modBus().post(new GatherDataEvent(gen, new ExistingFileHelper(), CompletableFuture.completedFuture(new HolderLookup.Provider() {}), client, server));
        gen.run();
    }

    /**
     * Paths are resolved against out, so json only reads what generate(out, ...) wrote, not the
     * subdirectory runs.
     */
    private JsonObject json(String path) throws Exception {
        return JsonParser.parseString(Files.readString(out.resolve(path))).getAsJsonObject();
    }

    @Test
    void dataGenerationWritesTheModsAssetsAndData() throws Exception {
        generate(out, true, true);
        // The empty-string variant is the one variant for every block state, so POWERED does not
        // change the model.
        assertEquals("rennelix:block/shield_generator",
            json("assets/rennelix/blockstates/shield_generator.json").getAsJsonObject("variants").getAsJsonObject("").get("model").getAsString());
        JsonObject block = json("assets/rennelix/models/block/shield_generator.json");
        assertEquals("minecraft:block/cube_all", block.get("parent").getAsString());
        assertEquals("rennelix:block/shield_generator", block.getAsJsonObject("textures").get("all").getAsString());
        assertEquals("rennelix:block/shield_generator", block.getAsJsonObject("textures").get("particle").getAsString());
        assertEquals("rennelix:block/shield_generator", json("assets/rennelix/models/item/shield_generator.json").get("parent").getAsString());
        JsonObject permit = json("assets/rennelix/models/item/shield_pass_permit.json");
        assertEquals("minecraft:item/generated", permit.get("parent").getAsString());
        assertEquals("rennelix:item/shield_pass_permit", permit.getAsJsonObject("textures").get("layer0").getAsString());
        JsonObject lang = json("assets/rennelix/lang/en_us.json");
        assertEquals("Shield Generator", lang.get("block.rennelix.shield_generator").getAsString());
        assertEquals("Shield Generator", lang.get("container.rennelix.shield_generator").getAsString());
        assertEquals("Pass Permit", lang.get("item.rennelix.shield_pass_permit").getAsString());
        assertEquals("Shield Mod", lang.get("itemGroup.rennelix").getAsString());
        assertEquals("rennelix:shield_generator", json("data/rennelix/loot_table/blocks/shield_generator.json").getAsJsonArray("pools")
            .get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject generator = json("data/rennelix/recipe/shield_generator.json");
        assertEquals("redstone", generator.get("category").getAsString());
        // Comparing the JSON text fixes the row order and the spaces inside each row.
        assertEquals("[\"ODO\",\"GEG\",\"ODO\"]", generator.get("pattern").toString());
        // The key object is compared as a string, so the order in which the provider adds the keys
        // matters too.
        assertEquals("{\"O\":{\"item\":\"minecraft:obsidian\"},\"D\":{\"item\":\"minecraft:diamond\"},\"G\":{\"item\":\"minecraft:glass\"},"
            + "\"E\":{\"item\":\"minecraft:ender_eye\"}}", generator.get("key").toString());
        JsonObject pass = json("data/rennelix/recipe/shield_pass_permit.json");
        assertEquals("tools", pass.get("category").getAsString());
        assertEquals("[\" P \",\"DED\",\" P \"]", pass.get("pattern").toString());
        assertEquals("{\"P\":{\"item\":\"minecraft:paper\"},\"D\":{\"item\":\"minecraft:diamond\"},\"E\":{\"item\":\"minecraft:ender_eye\"}}",
            pass.get("key").toString());
        // The result is checked as a whole object, so an extra field in it would fail the test.
        assertEquals("{\"id\":\"rennelix:shield_pass_permit\",\"count\":1}", pass.get("result").toString());
    }

    @Test
    void clientProvidersRunOnlyForClientDataAndServerOnesOnlyForServerData() throws Exception {
        // Separate subdirectories keep the two runs from mixing their outputs.
        generate(out.resolve("client"), true, false);
        generate(out.resolve("server"), false, true);
        // Assets appear only in the client-only run and data only in the server-only run.
        assertTrue(Files.exists(out.resolve("client/assets")));
        assertFalse(Files.exists(out.resolve("client/data")));
        assertTrue(Files.exists(out.resolve("server/data")));
        assertFalse(Files.exists(out.resolve("server/assets")));
    }
}
