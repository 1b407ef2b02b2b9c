// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.fluid_generators.IFluidGenerator, written from this mod's calls.
package com.ordana.immersive_weathering.data.fluid_generators;

import net.minecraft.sounds.SoundEvent;

public interface IFluidGenerator {
    SoundEvent getSound();
}
