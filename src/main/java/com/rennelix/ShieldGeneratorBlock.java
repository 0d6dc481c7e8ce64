package com.rennelix;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 护盾发生器方块。
 * A redstone signal at its position powers it, and the block entity then registers its shield;
 * right-clicking it opens the settings menu.
 */
public class ShieldGeneratorBlock extends Block implements EntityBlock {

    /**
     * Mirrors the redstone signal at the block's position; false until a signal is seen.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public ShieldGeneratorBlock(Properties props) {
        super(props);
        // Starts unpowered; onPlace corrects this at once if a signal is already present.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShieldGeneratorBlockEntity(pos, state);
    }

    /** Only the server ticks the generator; the client has nothing to run. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for the generator's own type, so the cast on the next line
        // only ever sees a ShieldGeneratorBlockEntity.
        if (level.isClientSide || type != RenneLix.SHIELD_GENERATOR_BE.get()) return null;
        return (l, pos, s, be) -> ((ShieldGeneratorBlockEntity) be).serverTick();
    }

    /** The player who places the generator becomes its owner. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only a Player placer sets an owner; a null or non-player placer leaves it unset.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity be) {
            be.setOwnerUUID(player.getUUID());
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Checks the signal on placement, so a generator set beside power starts powered without
        // waiting for a neighbour change.
        updatePower(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        updatePower(state, level, pos);
    }

    /** POWERED and the block entity follow the redstone signal at this position. */
    private void updatePower(BlockState state, Level level, BlockPos pos) {
        if (level.isClientSide) return;
        boolean signal = level.hasNeighborSignal(pos);
        // Writes only on a change; the write replaces the state with the same block, which
        // onRemove must not treat as removal.
        if (state.getValue(POWERED) != signal) level.setBlock(pos, state.setValue(POWERED, signal), 3);
        // The block entity is updated separately from the state, and also only on a change.
        if (level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity be && be.isPowered() != signal) be.setPowered(signal);
    }

    /** Right-click with an empty hand: the server opens the settings menu with the generator's current values. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity be) {
            player.openMenu(be, be::writeScreenData);
        }
        // SUCCESS on the client as well, where nothing is opened.
        return InteractionResult.SUCCESS;
    }

    /** Breaking or replacing the generator takes its shield down. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A POWERED change replaces the block with itself; only a different block takes the shield
        // down.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ShieldGeneratorBlockEntity be) {
            be.deactivate();
        }
        // The block entity must still be there when deactivate runs, so the super call, which
        // drops it, comes last.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
