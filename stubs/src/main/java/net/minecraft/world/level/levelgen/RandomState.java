// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    /** sampler */
    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
