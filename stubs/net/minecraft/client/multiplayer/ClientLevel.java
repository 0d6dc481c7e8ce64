// Stand-in for Minecraft's ClientLevel: the client's view of a server level (its blocks, players and time), with client-side block entities.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel source;
    private final Map<BlockPos, BlockEntity> clientBlockEntities = new HashMap<>();

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** The server level this client level shows. */
    public ServerLevel getSource() { return source; }

    /**
     * Read straight from the server level; the game's client level gets its time from the server's
     * packets.
     */
    @Override public long getGameTime() { return source.getGameTime(); }
    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }

    /** A client copy of the server's block entity, created the way a chunk load creates it (its fields are not synced). */
    @Override @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (source.getBlockEntity(pos) == null) { clientBlockEntities.remove(pos); return null; }
        return clientBlockEntities.computeIfAbsent(pos, p -> {
            BlockState state = getBlockState(p);
            BlockEntity be = ((EntityBlock) state.getBlock()).newBlockEntity(p, state);
            be.setLevel(this);
            return be;
        });
    }

    /** The players of the server level, the local one as the client's own player. */
    @Override
    public List<Player> players() {
        Player local = Minecraft.getInstance().player;
        return source.players().stream().map(p -> local != null && local.getUUID().equals(p.getUUID()) ? local : (Player) p).toList();
    }
}
