package bons.furious.mixin.radium_compat;

import java.util.Optional;

import net.minecraft.world.entity.ai.village.poi.PoiSection;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.storage.SectionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** What PoiChunkSectionsMixin reads of PoiManager's section storage: its height accessor and a section by position. */
@Mixin(value = SectionStorage.class, remap = false)
public interface SectionStorageAccess {
    /** levelHeightAccessor */
    @Accessor(value = "f_156618_", remap = false)
    LevelHeightAccessor bons$heightAccessor();

    /** getOrLoad(long): the section at the packed section position, empty where none is stored. */
    @Invoker(value = "m_63823_", remap = false)
    Optional<PoiSection> bons$getOrLoad(long packedSectionPos);
}
