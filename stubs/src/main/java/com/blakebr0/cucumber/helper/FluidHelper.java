// Stand-in for Cucumber's com.blakebr0.cucumber.helper.FluidHelper, written from this mod's calls.
package com.blakebr0.cucumber.helper;

import java.util.List;
import java.util.Map;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public class FluidHelper {
    /** The fluid tags of the fluids the stack holds; the stand-in's stacks hold no fluid. */
    public static Map<Fluid, List<TagKey<Fluid>>> getFluidTags(ItemStack stack) {
        // Always empty in this stub, unlike Cucumber, which reads the fluids the stack holds.
        return Map.of();
    }
}
