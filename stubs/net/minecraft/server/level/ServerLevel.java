// Stand-in for Minecraft's ServerLevel: a level of the server that ticks its entities and block entities and keeps saved data.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedData) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedData, registryAccess());
    }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    /** A mob spawns as the game's spawner does it: FinalizeSpawnEvent first, and the mob is added unless the spawn is cancelled. */
    public boolean spawn(Mob mob) {
        if (NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob)).isSpawnCancelled()) return false;
        return addFreshEntity(mob);
    }

    /** One tick: each entity (after EntityTickEvent.Pre), then each block entity's ticker. */
    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.isAlive() || e.level() != this) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
            // A cancelled EntityTickEvent.Pre still ticks here, and no Post follows; NeoForge
            // skips the tick.
            e.tick();
        }
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(be.getBlockPos());
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker<BlockEntity> ticker = eb.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    /** This level as a load of its save would give it back: block states, block entities through their NBT, and saved data. */
    public ServerLevel reload(MinecraftServer newServer) {
        ServerLevel loaded = new ServerLevel(newServer, dimension(), dataStorage.save());
        // Non-player entities are not carried over, unlike a real save and load.
        loaded.blocks.putAll(blocks);
        loaded.gameTime = gameTime;
        blockEntities.forEach((pos, be) -> {
            BlockState state = getBlockState(pos);
            BlockEntity copy = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            copy.loadWithComponents(be.saveWithoutMetadata(registryAccess()), registryAccess());
            copy.setLevel(loaded);
            loaded.blockEntities.put(pos, copy);
        });
        return loaded;
    }
}
