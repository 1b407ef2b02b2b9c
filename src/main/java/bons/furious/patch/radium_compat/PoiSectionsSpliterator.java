/*
 * Streams the POI sections of one column, from minSection up to but not including maxSection,
 * loading each through the storage accessor and skipping positions that return nothing.
 */
package bons.furious.patch.radium_compat;

import bons.furious.mixin.radium_compat.SectionStorageAccess;

import java.util.Optional;
import java.util.Spliterators;
import java.util.function.Consumer;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.ai.village.poi.PoiSection;

public final class PoiSectionsSpliterator extends Spliterators.AbstractSpliterator<PoiSection> {

    private final SectionStorageAccess storage;
    private final int x;
    private final int z;
    private final int maxSection;

    private int y;

    public PoiSectionsSpliterator(SectionStorageAccess storage, int x, int z, int minSection, int maxSection) {
        // The size estimate is the section span, floored at 0; skipped sections can make the real
        // count lower.
        super(Math.max(0, maxSection - minSection), NONNULL | ORDERED);

        this.storage = storage;
        this.x = x;
        this.z = z;

        this.y = minSection;
        this.maxSection = maxSection;
    }

    @Override
    public boolean tryAdvance(Consumer<? super PoiSection> action) {
        // Each call yields at most one section; y is advanced before the lookup, so an empty
        // position is never visited twice.
        while (this.y < this.maxSection) {
            // The returned long is used as the storage key.
            long packedPos = SectionPos.m_123209_(this.x, this.y++, this.z);

            Optional<PoiSection> section = this.storage.bons$getOrLoad(packedPos);

            if (section.isPresent()) {
                action.accept(section.get());
                return true;
            }
        }

        return false;
    }
}
