// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written from this mod's calls.
package net.minecraft.world.level.block;

public class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
    private boolean dynamicShape;

    /** hasDynamicShape */
    public boolean m_49967_() {
        return dynamicShape;
    }
}
