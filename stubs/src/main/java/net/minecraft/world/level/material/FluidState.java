// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written from this mod's calls.
package net.minecraft.world.level.material;

public class FluidState {

    /** createLegacyBlock: the stand-in's fluid state holds no fluid, so its block is air. */
    public net.minecraft.world.level.block.state.BlockState m_76188_() {
        return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }
}
