// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, menus and dimension changes.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Creates the menu on the server, writes the extra data into a buffer and opens it on this player's client. */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // The previous menu is replaced unclosed; Minecraft closes it and posts
        // PlayerContainerEvent.Open.
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        if (connection.isLocal()) MenuScreens.openScreen(menu.getType(), containerCounter, provider.getDisplayName(), buf);
        return OptionalInt.of(containerCounter);
    }

    /** Each tick the server closes a menu that is no longer valid, and the client's screen with it. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu == null || containerMenu.stillValid(this)) return;
        // No menu is null here; Minecraft closes it and falls back to the inventory menu.
        containerMenu = null;
        if (connection.isLocal()) Minecraft.getInstance().setScreen(null);
    }

    /** Moves the player to another level of the server, as a portal does, and posts PlayerChangedDimensionEvent. */
    public void changeDimension(ServerLevel destination) {
        level().removeEntity(this);
        destination.addFreshEntity(this);
        if (connection.isLocal()) Minecraft.getInstance().enterLevel(destination);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }
}
