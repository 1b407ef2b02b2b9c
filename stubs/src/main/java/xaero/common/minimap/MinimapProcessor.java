// Stand-in for Xaero's Minimap's xaero.common.minimap.MinimapProcessor, written from this mod's calls.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

public class MinimapProcessor {
    private MinimapWriter minimapWriter;

    public MinimapWriter getMinimapWriter() {
        // Always null here, unlike the real processor, which returns its writer.
        return minimapWriter;
    }
}
