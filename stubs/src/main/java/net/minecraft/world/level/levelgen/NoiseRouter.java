// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseRouter, written from this mod's calls.
// The mod reads its density functions as fields.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction barrierNoise, DensityFunction fluidLevelFloodednessNoise,
        DensityFunction fluidLevelSpreadNoise, DensityFunction lavaNoise, DensityFunction temperature,
        DensityFunction vegetation, DensityFunction continents, DensityFunction erosion, DensityFunction depth,
        DensityFunction ridges, DensityFunction initialDensityWithoutJaggedness, DensityFunction finalDensity,
        DensityFunction veinToggle, DensityFunction veinRidged, DensityFunction veinGap) {
}
