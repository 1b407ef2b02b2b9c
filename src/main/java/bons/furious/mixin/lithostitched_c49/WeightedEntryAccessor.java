/*
 * Exposes the element and weight fields of Lithostitched's LithostitchedTemplates.WeightedEntry as
 * getters, without changing the entry.
 */
package bons.furious.mixin.lithostitched_c49;

import dev.worldgen.lithostitched.worldgen.structure.LithostitchedTemplates;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a weighted template entry's element and weight for TemplateShuffle. */
@Mixin(value = LithostitchedTemplates.WeightedEntry.class, remap = false)
public interface WeightedEntryAccessor {
    @Accessor(value = "element", remap = false)
    StructurePoolElement bons$lsElement();

    /**
     * The int weight is returned as stored; the accessor does no range check, so a zero or
     * negative value reaches the caller unchanged.
     */
    @Accessor(value = "weight", remap = false)
    int bons$lsWeight();
}
