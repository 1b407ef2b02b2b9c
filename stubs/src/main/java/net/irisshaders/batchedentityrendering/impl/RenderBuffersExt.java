// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.RenderBuffersExt, written from this mod's calls.
package net.irisshaders.batchedentityrendering.impl;

public interface RenderBuffersExt {
    void beginLevelRendering();

    void endLevelRendering();
}
