// Stand-in for NeoForge's PacketDistributor: sends a payload from the local client to the server, or from the server to a player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (mc.player == null || server == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayer player = server.getPlayerList().getPlayer(mc.player.getUUID());
        CustomPacketPayload decoded = NetworkRegistry.deliver(true, payload, player);
        if (player != null) player.connection.received().add(decoded);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { player.connection.send(payload); }
}
