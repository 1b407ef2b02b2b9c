// Stand-in for Embeddium's org.embeddedt.embeddium.api.BlockRendererRegistry, written from this mod's calls.
package org.embeddedt.embeddium.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlockRendererRegistry {
    private static final BlockRendererRegistry INSTANCE = new BlockRendererRegistry();

    private final List<Object> renderPopulators = new CopyOnWriteArrayList<>();

    public static BlockRendererRegistry instance() {
        return INSTANCE;
    }
}
