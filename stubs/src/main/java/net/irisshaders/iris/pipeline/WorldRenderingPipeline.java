// Stand-in for Oculus's net.irisshaders.iris.pipeline.WorldRenderingPipeline, written from this mod's calls.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
}
