// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.FTBChunksClientConfig, written from this mod's calls.
package dev.ftb.mods.ftbchunks.client;

import java.util.concurrent.atomic.AtomicReference;

public final class FTBChunksClientConfig {
    private FTBChunksClientConfig() {
    }

    /** The minimap is shown, fully opaque, until a setting says otherwise. */
    public static final AtomicReference<Boolean> MINIMAP_ENABLED = new AtomicReference<>(true);
    public static final AtomicReference<Integer> MINIMAP_VISIBILITY = new AtomicReference<>(255);
}
