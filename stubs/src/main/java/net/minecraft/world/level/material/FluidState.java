// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written from this mod's calls.
package net.minecraft.world.level.material;

public class FluidState {

    /** is(TagKey): the stand-in's fluid states hold no fluid, so they are in no tag. */
    public boolean m_205070_(net.minecraft.tags.TagKey<Fluid> tag) {
        return false;
    }
}
