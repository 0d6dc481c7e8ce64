// Stand-in for FML's mod loader: constructs the mod on its mod bus, registers its @EventBusSubscriber classes, and posts the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModLoader {
    static {
        // The event bus logs through log4j's API; its plain logger stands in for the game's logging setup.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static IEventBus modBus;
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> TAB_CONTENTS = new LinkedHashMap<>();

    /**
     * Loads the mod whose entry class is modClass, once per JVM: ModList holds its id and extraModIds; every
     * class of its package marked @EventBusSubscriber is registered on the bus it names (client-only ones only
     * when client is true); then registration, common setup, payloads, client setup, menu screens and the
     * creative tabs are posted on the mod bus.
     */
    public static IEventBus load(Class<?> modClass, boolean client, String... extraModIds) {
        if (modBus != null) throw new IllegalStateException("The mod is already loaded");
        Set<String> ids = new HashSet<>(Arrays.asList(extraModIds));
        ids.add(modClass.getAnnotation(Mod.class).value());
        ModList.set(ids);
        IEventBus bus = BusBuilder.builder().build();
        try {
            modClass.getConstructor(IEventBus.class).newInstance(bus);
            for (Class<?> c : classesBeside(modClass)) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // On a client every subscriber is registered, even one naming only
                // DEDICATED_SERVER; modid() is never checked.
                if (sub == null || (!client && !Arrays.asList(sub.value()).contains(Dist.DEDICATED_SERVER))) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(c);
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Failed to load " + modClass, e);
        }
        modBus = bus;
        bus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        bus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        bus.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        bus.post(new RegisterEvent(BuiltInRegistries.MENU));
        bus.post(new FMLCommonSetupEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        if (client) {
            bus.post(new FMLClientSetupEvent());
            bus.post(new RegisterMenuScreensEvent());
        }
        // Tabs are built once here; the game posts this event again whenever it rebuilds them.
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) TAB_CONTENTS.put(tab, bus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        return bus;
    }

    public static IEventBus modBus() { return modBus; }

    /** The items each creative tab received while loading. */
    public static List<Item> tabContents(ResourceKey<CreativeModeTab> tab) { return TAB_CONTENTS.getOrDefault(tab, List.of()); }

    /**
     * This needs a class folder, not a jar, and sees no subpackages; FML scans the whole mod.
     */
    private static List<Class<?>> classesBeside(Class<?> modClass) throws IOException, URISyntaxException, ClassNotFoundException {
        Path dir = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(modClass.getPackageName().replace('.', '/'));
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.sorted().toList()) {
                String name = f.getFileName().toString();
                if (name.endsWith(".class")) classes.add(Class.forName(modClass.getPackageName() + "." + name.substring(0, name.length() - 6), false, modClass.getClassLoader()));
            }
        }
        return classes;
    }
}
