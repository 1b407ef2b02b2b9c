// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written from this mod's calls.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
    private boolean dynamicShape;

    /** hasDynamicShape */
    public boolean m_49967_() {
        return dynamicShape;
    }

    private final net.minecraft.world.level.block.state.BlockState defaultState = new net.minecraft.world.level.block.state.BlockState(this, false);

    /** defaultBlockState */
    public net.minecraft.world.level.block.state.BlockState m_49966_() {
        return defaultState;
    }
}
