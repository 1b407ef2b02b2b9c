// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
    private boolean dynamicShape;

    /** hasDynamicShape */
    public boolean m_49967_() {
        return dynamicShape;
    }

    private BlockState defaultState;

    /** defaultBlockState */
    public BlockState m_49966_() {
        if (defaultState == null) defaultState = new BlockState(this == Blocks.f_50016_);
        return defaultState;
    }

    /** byItem: the block an item places; items that place none give air. */
    public static Block m_49814_(Item item) {
        return Blocks.f_50016_;
    }
}
