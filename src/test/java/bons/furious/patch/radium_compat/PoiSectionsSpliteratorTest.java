/*
 * Tests PoiSectionsSpliterator. It walks one column of sections from a lower section y up to an
 * exclusive upper one, asks the storage for each height once and gives out only the sections that
 * are present.
 */
package bons.furious.patch.radium_compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import bons.furious.mixin.radium_compat.SectionStorageAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.ai.village.poi.PoiSection;
import net.minecraft.world.level.LevelHeightAccessor;
import org.junit.jupiter.api.Test;

class PoiSectionsSpliteratorTest {
    @Test
    void theColumnsPresentSectionsAreGivenOutBottomUpAskingEachHeightOnce() {
        PoiSection low = new PoiSection(), high = new PoiSection();
        Map<Long, PoiSection> stored = Map.of(SectionPos.m_123209_(3, 0, -2), low, SectionPos.m_123209_(3, 2, -2), high);
        List<Long> asked = new ArrayList<>();
        SectionStorageAccess storage = new SectionStorageAccess() {
            @Override
            public LevelHeightAccessor bons$heightAccessor() {
                return null;
            }

            @Override
            public Optional<PoiSection> bons$getOrLoad(long pos) {
                asked.add(pos);
                return Optional.ofNullable(stored.get(pos));
            }
        };
        // The column is x 3, z -2, running from section -1 up to but not including 3, which covers
        // heights -1, 0, 1 and 2.
        PoiSectionsSpliterator sections = new PoiSectionsSpliterator(storage, 3, -2, -1, 3);
        List<PoiSection> found = new ArrayList<>();
        while (sections.tryAdvance(found::add)) {
        }
        assertEquals(List.of(low, high), found);
        // Every height is asked once, in rising order, including the two with no section.
        assertEquals(List.of(SectionPos.m_123209_(3, -1, -2), SectionPos.m_123209_(3, 0, -2), SectionPos.m_123209_(3, 1, -2),
                SectionPos.m_123209_(3, 2, -2)), asked);
        // From 5 up to 5 is an empty range, so nothing is given out.
        assertFalse(new PoiSectionsSpliterator(storage, 0, 0, 5, 5).tryAdvance(found::add));
        // A reversed range, 5 down to 2, estimates 0 rather than a negative size.
        assertEquals(0, new PoiSectionsSpliterator(storage, 0, 0, 5, 2).estimateSize());
    }
}
