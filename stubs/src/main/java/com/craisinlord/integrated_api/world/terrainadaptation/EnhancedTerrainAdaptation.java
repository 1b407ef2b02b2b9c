// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation;

/** How the terrain around a structure piece is adapted: the size of the kernel and its direction. */
public abstract class EnhancedTerrainAdaptation {
    private final int kernelSize;
    private final TerrainAdaptationDirection direction;

    protected EnhancedTerrainAdaptation(int kernelSize, TerrainAdaptationDirection direction) {
        this.kernelSize = kernelSize;
        this.direction = direction;
    }

    public int getKernelSize() {
        return kernelSize;
    }

    public TerrainAdaptationDirection direction() {
        return direction;
    }
}
