// Stand-in for FTB Chunks's dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl, written from this mod's calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import java.util.HashMap;
import java.util.Map;

public class ClaimedChunkManagerImpl implements ClaimedChunkManager {
    /** The claims by chunk. */
    private final Map<Object, Object> claimedChunks = new HashMap<>();
}
