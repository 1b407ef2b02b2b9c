/*
 * Implemented by an entity lookup so that a type-first selector scan can hand it the option and a
 * consumer that receives the matching entities.
 */
package bons.furious.patch.datapack_selectors;

import net.minecraft.util.AbortableIterationConsumer;

/** An entity lookup that answers type-first selector scans from its {@link TypeIndex}. */
public interface IndexedLookup {
    void bons$visitIndexed(SelectorPrefilter.TypeFirstOption option, AbortableIterationConsumer<Object> consumer);
}
