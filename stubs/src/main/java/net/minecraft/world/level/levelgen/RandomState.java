// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    /** sampler */
    public Climate.Sampler m_224579_() {
        return sampler;
    }

    private NoiseRouter router;

    /**
     * Leaves the router null, while Minecraft's RandomState always holds one.
     */
    public RandomState() {
    }

    public RandomState(NoiseRouter router) {
        this.router = router;
    }

    /** router */
    public NoiseRouter m_224578_() {
        return router;
    }
}
