// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiSection, written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

/** One section's points of interest; the stand-in keeps its records without type or occupancy. */
public class PoiSection {
    private final List<PoiRecord> records = new ArrayList<>();

    /** getRecords: the section's records of the type and occupancy. */
    public Stream<PoiRecord> m_27304_(Predicate<Holder<PoiType>> type, PoiManager.Occupancy occupancy) {
        // Both filters are ignored, unlike Minecraft's.
        return records.stream();
    }
}
