// Stand-in for Minecraft's Level: block states, block entities, entities, redstone and explosions, in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Level {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public HolderLookup.Provider registryAccess() { return REGISTRIES; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /**
     * As in the game: the old state's onRemove (which drops the block entity of a replaced block), a block entity
     * for a new entity block, the new state's onPlace on the server, and with flag 1 the neighbours are told.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        old.onRemove(this, pos, state, false);
        BlockEntity be;
        if (!blockEntities.containsKey(pos) && state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) {
            be.setLevel(this);
            blockEntities.put(pos, be);
        }
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    /**
     * isMoving is ignored and air always replaces the block, where the game leaves any fluid
     * there.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public void updateNeighborsAt(BlockPos pos, Block source) {
        for (int[] d : NEIGHBOURS) {
            BlockPos n = pos.offset(d[0], d[1], d[2]);
            getBlockState(n).handleNeighborChanged(this, n, source, pos, false);
        }
    }

    /** True when any of the six neighbours gives redstone power. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Reads each neighbour's own signal, whatever its direction, and skips power carried
        // through solid blocks, which the game counts.
        for (int[] d : NEIGHBOURS) if (getBlockState(pos.offset(d[0], d[1], d[2])).getSignal() > 0) return true;
        return false;
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getEntities() { return entities; }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    /**
     * Tests only the entity's position against the box, where the game tests whether the entity's
     * bounding box overlaps it.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /**
     * An explosion as the game runs it: the start event may cancel it; the blocks within the radius and the
     * entities within twice the radius are listed, the detonate event may trim the lists, then blocks break and
     * living entities take damage that falls off with distance.
     */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(x, y, z);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
        int r = (int) Math.ceil(radius);
        // Takes every non-air block whose centre lies within the radius, with no rays or blast
        // resistance as in the game.
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = BlockPos.containing(x + dx, y + dy, z + dz);
            if (!getBlockState(p).isAir() && p.getCenter().distanceTo(explosion.center()) <= radius && !explosion.getToBlow().contains(p)) explosion.getToBlow().add(p);
        }
        List<Entity> hit = new ArrayList<>();
        for (Entity e : entities) if (e != source && e.position().distanceTo(explosion.center()) <= radius * 2) hit.add(e);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        for (BlockPos p : explosion.getToBlow()) removeBlock(p, false);
        for (Entity e : hit) {
            // Leaves out the game's exposure factor and its rounding down, so with radius 2 an
            // entity 2 away gets impact 0.5 and damage (0.25 + 0.5) / 2 * 7 * 4 + 1 = 11.5.
            double impact = 1 - e.position().distanceTo(explosion.center()) / (radius * 2);
            if (e instanceof LivingEntity living) living.hurt((float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
        }
        return explosion;
    }
}
