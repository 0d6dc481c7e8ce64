package com.rennelix;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModLoader;

/** Loads the mod on the stand-in host, once per test JVM (Surefire gives each test class its own), and sets up worlds. */
final class TestHost {
    private TestHost() {}

    static void load(String... extraModIds) {
        // A null mod bus means the mod is not loaded yet; later calls in the same JVM do nothing.
        if (ModLoader.modBus() == null) ModLoader.load(RenneLix.class, true, extraModIds);
    }

    /** A new server with one level, "overworld", and the local player logged in to it. */
    static ServerPlayer startWithLocalPlayer(String name) {
        load();
        // A new server on each call; client-side static data is not reset here.
        ServerLevel level = new MinecraftServer().createLevel("overworld");
        return Minecraft.getInstance().login(level, name);
    }

    /** Another (not the local) player logs in to the level. */
    static ServerPlayer join(ServerLevel level, String name) {
        // A random UUID, so each join is a distinct player even with a repeated name.
        ServerPlayer p = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name));
        level.getServer().getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** The player right-clicks the block at pos with an empty hand; on a generator that opens its settings screen. */
    static void rightClick(ServerPlayer player, BlockPos pos) {
        player.level().getBlockState(pos).useWithoutItem(player.level(), player, new BlockHitResult(pos.getCenter(), pos));
    }

    /** The player places a shield generator at pos, as a player does, and a redstone block beside it powers it. */
    static ShieldGeneratorBlockEntity placePowered(ServerPlayer player, BlockPos pos) {
        ShieldGeneratorBlockEntity be = place(player, pos);
        // Directly below pos; flag 3 updates neighbours and sends the change to clients.
        player.level().setBlock(pos.offset(0, -1, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        return be;
    }

    static ShieldGeneratorBlockEntity place(ServerPlayer player, BlockPos pos) {
        ItemStack stack = new ItemStack(RenneLix.SHIELD_GENERATOR_ITEM.get());
        ((BlockItem) stack.getItem()).place(player.level(), pos, player, stack);
        return (ShieldGeneratorBlockEntity) player.level().getBlockEntity(pos);
    }
}
