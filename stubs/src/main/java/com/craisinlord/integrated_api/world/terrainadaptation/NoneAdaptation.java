// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.NoneAdaptation, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation;

/** No adaptation: no kernel. */
public class NoneAdaptation extends EnhancedTerrainAdaptation {
    public NoneAdaptation() {
        super(0, TerrainAdaptationDirection.DOWN);
    }
}
