// Stand-in for Lithostitched's dev.worldgen.lithostitched.worldgen.structure.LithostitchedTemplates, written from this mod's calls.
package dev.worldgen.lithostitched.worldgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class LithostitchedTemplates {
    protected final List<WeightedEntry> entries = new ArrayList<>();

    /** The pool's elements in a weighted random order (the stand-in keeps the list order). */
    public List<StructurePoolElement> shuffle(RandomSource random) {
        List<StructurePoolElement> elements = new ArrayList<>();
        for (WeightedEntry entry : entries) elements.add(entry.element);
        return elements;
    }

    public static class WeightedEntry {
        private final StructurePoolElement element;
        private final int weight;

        public WeightedEntry(StructurePoolElement element, int weight) {
            this.element = element;
            this.weight = weight;
        }
    }
}
