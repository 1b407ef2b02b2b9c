// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.SmallCarvedTopNoBeardAdaptation, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation;

public class SmallCarvedTopNoBeardAdaptation extends EnhancedTerrainAdaptation {
    public SmallCarvedTopNoBeardAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        super(kernelSize, direction);
    }
}
