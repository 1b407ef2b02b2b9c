// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
    private boolean dynamicShape;

    /** hasDynamicShape */
    public boolean m_49967_() {
        return dynamicShape;
    }

    private BlockState defaultBlockState;

    /** defaultBlockState */
    public BlockState m_49966_() {
        if (defaultBlockState == null) defaultBlockState = new BlockState(this, false);
        return defaultBlockState;
    }
}
