/*
 * Client-only mod-bus listener that logs one line when client setup runs.
 */
package com.rennelix;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "rennelix", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class rennelixClient {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Fires once from the mod event bus during client setup, and only on the physical client
     * because of Dist.CLIENT.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        LOGGER.info("Shield Mod Client Setup Complete");
    }
}
