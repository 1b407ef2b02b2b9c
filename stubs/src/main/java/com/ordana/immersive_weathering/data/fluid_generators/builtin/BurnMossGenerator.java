// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.fluid_generators.builtin.BurnMossGenerator, written from this mod's calls.
package com.ordana.immersive_weathering.data.fluid_generators.builtin;

import com.ordana.immersive_weathering.data.fluid_generators.IFluidGenerator;
import net.minecraft.sounds.SoundEvent;

public class BurnMossGenerator implements IFluidGenerator {
    private final SoundEvent sound;

    public BurnMossGenerator(SoundEvent sound) {
        this.sound = sound;
    }

    @Override
    public SoundEvent getSound() {
        return sound;
    }
}
