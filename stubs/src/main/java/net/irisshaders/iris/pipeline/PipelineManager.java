// Stand-in for Oculus's net.irisshaders.iris.pipeline.PipelineManager, written from this mod's calls.
package net.irisshaders.iris.pipeline;

import java.util.HashMap;
import java.util.Map;

public class PipelineManager {
    /** The pipeline of each dimension; read reflectively by this mod. */
    private final Map<Object, WorldRenderingPipeline> pipelinesPerDimension = new HashMap<>();

    private WorldRenderingPipeline pipeline;

    public WorldRenderingPipeline getPipelineNullable() {
        // Always null, as nothing in this stub assigns the pipeline, whereas Oculus returns the
        // one it made.
        return pipeline;
    }
}
