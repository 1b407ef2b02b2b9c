// Stand-in for Oculus's net.irisshaders.iris.Iris, written from this mod's calls.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public class Iris {
    /** Read reflectively by this mod; null until Oculus makes its pipelines. */
    private static PipelineManager pipelineManager;

    private static Object currentDimension;

    /** The dimension being rendered. */
    public static Object getCurrentDimension() {
        return currentDimension;
    }
}
