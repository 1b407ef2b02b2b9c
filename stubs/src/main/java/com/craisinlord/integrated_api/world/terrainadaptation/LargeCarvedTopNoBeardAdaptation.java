// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.LargeCarvedTopNoBeardAdaptation, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class LargeCarvedTopNoBeardAdaptation extends EnhancedTerrainAdaptation {
    public LargeCarvedTopNoBeardAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        super(kernelSize, direction);
    }
}
