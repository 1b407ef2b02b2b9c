// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseRouter, written from this mod's calls.
// The mod reads its density functions as fields.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction barrierNoise, DensityFunction fluidLevelFloodednessNoise,
        DensityFunction fluidLevelSpreadNoise, DensityFunction lavaNoise, DensityFunction temperature,
        DensityFunction vegetation, DensityFunction continents, DensityFunction erosion, DensityFunction depth,
        DensityFunction ridges, DensityFunction initialDensityWithoutJaggedness, DensityFunction finalDensity,
        DensityFunction veinToggle, DensityFunction veinRidged, DensityFunction veinGap) {

    /** mapAll: every function of the router mapped with the visitor. */
    public NoiseRouter m_224412_(DensityFunction.Visitor visitor) {
        return new NoiseRouter(barrierNoise.m_207456_(visitor), fluidLevelFloodednessNoise.m_207456_(visitor),
                fluidLevelSpreadNoise.m_207456_(visitor), lavaNoise.m_207456_(visitor), temperature.m_207456_(visitor),
                vegetation.m_207456_(visitor), continents.m_207456_(visitor), erosion.m_207456_(visitor),
                depth.m_207456_(visitor), ridges.m_207456_(visitor), initialDensityWithoutJaggedness.m_207456_(visitor),
                finalDensity.m_207456_(visitor), veinToggle.m_207456_(visitor), veinRidged.m_207456_(visitor),
                veinGap.m_207456_(visitor));
    }
}
