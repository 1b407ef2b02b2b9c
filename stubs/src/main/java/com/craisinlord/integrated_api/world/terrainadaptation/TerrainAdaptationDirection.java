// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.TerrainAdaptationDirection, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation;

public enum TerrainAdaptationDirection {
    UP, DOWN
}
