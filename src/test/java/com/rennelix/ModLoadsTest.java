/*
 * Loads the mod on the test host and checks its registrations. It checks the block, the two items,
 * the block entity type and the menu under their ids, the payload ids in both directions, and the
 * items in the redstone creative tab.
 */
package com.rennelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

class ModLoadsTest {
    @Test
    void theModLoadsItsRegistriesPayloadsAndCreativeTab() {
        TestHost.load();
        // The block is checked by type only, while the other entries must be the very objects the
        // mod's holders return.
        assertInstanceOf(ShieldGeneratorBlock.class, BuiltInRegistries.BLOCK.get(RenneLix.loc("shield_generator")));
        assertSame(RenneLix.SHIELD_GENERATOR_ITEM.get(), BuiltInRegistries.ITEM.get(RenneLix.loc("shield_generator")));
        assertSame(RenneLix.SHIELD_PASS_PERMIT.get(), BuiltInRegistries.ITEM.get(RenneLix.loc("shield_pass_permit")));
        assertSame(RenneLix.SHIELD_GENERATOR_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(RenneLix.loc("shield_generator")));
        assertSame(RenneLix.SHIELD_RADIUS_MENU.get(), BuiltInRegistries.MENU.get(RenneLix.loc("shield_radius")));
        // The true set holds shield_radius, the packet the settings screen sends to the server.
        // The false set holds the sync payloads; each set lists four ids.
        assertEquals(Set.of(RenneLix.loc("shield_radius"), RenneLix.loc("img_start"), RenneLix.loc("img_chunk"), RenneLix.loc("img_end")),
            NetworkRegistry.payloads(true));
        assertEquals(Set.of(RenneLix.loc("shield_sync"), RenneLix.loc("img_sync_start"), RenneLix.loc("img_sync_chunk"), RenneLix.loc("img_sync_end")),
            NetworkRegistry.payloads(false));
        // A List comparison, so the tab must hold exactly these two items in this order.
        assertEquals(List.of(RenneLix.SHIELD_GENERATOR_ITEM.get(), RenneLix.SHIELD_PASS_PERMIT.get()),
            ModLoader.tabContents(CreativeModeTabs.REDSTONE_BLOCKS));
    }
}
