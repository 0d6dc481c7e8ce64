// Stand-in for Minecraft's MinecraftServer: its levels, its player list, the server tick and a save-and-restart.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer() { ServerLifecycleHooks.handleServerAboutToStart(this); }

    public ServerLevel createLevel(String name) {
        ResourceKey<Level> key = ResourceKey.create(ResourceLocation.withDefaultNamespace("dimension"), ResourceLocation.withDefaultNamespace(name));
        ServerLevel level = new ServerLevel(this, key, new HashMap<>());
        levels.put(key, level);
        return level;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }

    /** One server tick: ServerTickEvent.Pre, then every level ticks. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        // No ServerTickEvent.Post follows, unlike the game under NeoForge.
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Saves the world, stops this server and starts a new one from the save; players join it afresh. */
    public MinecraftServer saveAndRestart() {
        ServerLifecycleHooks.handleServerStopped(this);
        MinecraftServer next = new MinecraftServer();
        levels.forEach((key, level) -> next.levels.put(key, level.reload(next)));
        return next;
    }
}
