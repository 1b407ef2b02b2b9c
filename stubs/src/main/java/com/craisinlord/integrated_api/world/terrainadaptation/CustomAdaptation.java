// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.CustomAdaptation, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class CustomAdaptation extends EnhancedTerrainAdaptation {
    public CustomAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        super(kernelSize, direction);
    }
}
