// Stand-in for RyoamicLights' org.thinkingstudio.ryoamiclights.RyoamicLights, written from this mod's calls.
package org.thinkingstudio.ryoamiclights;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.client.renderer.LevelRenderer;

public class RyoamicLights {
    public final DynamicLightsConfig config = new DynamicLightsConfig();
    private final Set<DynamicLightSource> dynamicLightSources = new HashSet<>();
    private final ReentrantReadWriteLock lightSourcesLock = new ReentrantReadWriteLock();

    /** Marks the chunk section for a rebuild: rendering is engine work, so nothing happens here. */
    public static void scheduleChunkRebuild(LevelRenderer renderer, long chunkPos) {
    }
}
