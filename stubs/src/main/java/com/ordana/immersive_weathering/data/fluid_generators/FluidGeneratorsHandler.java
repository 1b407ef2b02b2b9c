// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.data.fluid_generators.FluidGeneratorsHandler, written from this mod's calls.
package com.ordana.immersive_weathering.data.fluid_generators;

public class FluidGeneratorsHandler {
}
