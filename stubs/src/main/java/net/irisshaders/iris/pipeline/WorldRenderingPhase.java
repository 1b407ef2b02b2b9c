// Stand-in for Oculus's net.irisshaders.iris.pipeline.WorldRenderingPhase, written from this mod's calls.
package net.irisshaders.iris.pipeline;

public enum WorldRenderingPhase {
    NONE,
    TERRAIN_CUTOUT
}
