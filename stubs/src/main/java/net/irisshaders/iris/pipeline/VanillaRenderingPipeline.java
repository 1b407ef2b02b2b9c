// Stand-in for Oculus's net.irisshaders.iris.pipeline.VanillaRenderingPipeline, written from this mod's calls.
package net.irisshaders.iris.pipeline;

/** The pipeline Oculus renders with while no shader pack is on. */
public class VanillaRenderingPipeline implements WorldRenderingPipeline {
}
