// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written from this mod's calls.
package net.minecraft.world.level.material;

public class FluidState {
    /** createLegacyBlock: the stand-in's fluid states are all empty, so air. */
    public net.minecraft.world.level.block.state.BlockState m_76188_() {
        // Always air, unlike Minecraft, which returns the fluid's own block.
        return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }

    /** is(TagKey): the stand-in's fluid states hold no fluid, so they are in no tag. */
    public boolean m_205070_(net.minecraft.tags.TagKey<Fluid> tag) {
        return false;
    }
}
