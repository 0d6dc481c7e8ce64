// Stand-in for Minecraft's server-side connection of a player: teleports and the payloads sent to and received from the client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final List<CustomPacketPayload> sent = new ArrayList<>(), received = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** True when this connection is the local client's. */
    public boolean isLocal() {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** Moves the player on the server and, on the local client, the client's player too. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
        if (isLocal()) Minecraft.getInstance().player.setPos(x, y, z);
    }

    /** Sends a payload through its registered codec; the local client handles it at once. */
    public void send(CustomPacketPayload payload) {
        sent.add(NetworkRegistry.deliver(false, payload, isLocal() ? Minecraft.getInstance().player : null));
    }

    /** Every payload this player has been sent, as its client decoded it. */
    public List<CustomPacketPayload> sent() { return sent; }

    /** Every payload the server has received from this player's client, as the server decoded it. */
    public List<CustomPacketPayload> received() { return received; }
}
