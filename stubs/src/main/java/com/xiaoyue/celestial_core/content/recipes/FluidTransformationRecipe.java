// Stand-in for Celestial Core's com.xiaoyue.celestial_core.content.recipes.FluidTransformationRecipe, written from this mod's calls.
package com.xiaoyue.celestial_core.content.recipes;

import net.minecraft.world.level.block.Block;

public class FluidTransformationRecipe {
    /** The fluid block the item must lie in. */
    public Block fluid;
}
