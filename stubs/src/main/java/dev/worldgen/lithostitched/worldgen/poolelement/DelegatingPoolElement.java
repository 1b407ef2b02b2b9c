// Stand-in for Lithostitched's dev.worldgen.lithostitched.worldgen.poolelement.DelegatingPoolElement, written from this mod's calls.
package dev.worldgen.lithostitched.worldgen.poolelement;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class DelegatingPoolElement extends StructurePoolElement {
    private final boolean prioritized;

    public DelegatingPoolElement(boolean prioritized) {
        this.prioritized = prioritized;
    }

    public boolean prioritized() {
        return prioritized;
    }
}
