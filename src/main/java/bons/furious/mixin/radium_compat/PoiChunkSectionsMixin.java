/*
 * Builds the result lazily: the chunk's x and z plus two values from the level height accessor
 * seed a PoiSectionsSpliterator, and each section it yields is flattened into its own records
 * filtered by the caller's type predicate and occupancy.
 */
package bons.furious.mixin.radium_compat;

import bons.furious.patch.radium_compat.PoiSectionsSpliterator;

import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Replaces the per-chunk POI stream with one backed by a spliterator that walks
 * the chunk's POI sections between the level's section bounds.
 */
@Mixin(value = PoiManager.class, remap = false)
public abstract class PoiChunkSectionsMixin {
    @Overwrite
    public Stream<PoiRecord> m_27117_(Predicate<Holder<PoiType>> type, ChunkPos pos, PoiManager.Occupancy status) {
        // This cast works only if PoiManager has been made to implement SectionStorageAccess;
        // otherwise it throws ClassCastException.
        SectionStorageAccess sections = (SectionStorageAccess) this;
        LevelHeightAccessor heights = sections.bons$heightAccessor();
        // The stream is sequential (false) and lazy, so sections are walked only as the caller
        // consumes records.
        return StreamSupport.stream(
                new PoiSectionsSpliterator(sections, pos.f_45578_, pos.f_45579_, heights.m_151560_(), heights.m_151561_()),
                false
        ).flatMap(section -> section.m_27304_(type, status));
    }
}
