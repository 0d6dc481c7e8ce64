// Stand-in for Minecraft's BlockItem: the item that places a block, the way a player's click places it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        Block.BY_BLOCK.put(block, this);
    }

    /** A player places the block at pos: the level gets its default state, then the block learns who placed it. */
    public InteractionResult place(Level level, BlockPos pos, Player player, ItemStack stack) {
        // Only air is free here; Minecraft also places into replaceable blocks.
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state, 11);
        block.setPlacedBy(level, pos, level.getBlockState(pos), player, stack);
        return InteractionResult.SUCCESS;
    }

    @Override public String getDescriptionId() { return block.getDescriptionId(); }
}
