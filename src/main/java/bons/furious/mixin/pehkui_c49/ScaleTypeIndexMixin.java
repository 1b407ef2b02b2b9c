/*
 * Gives every ScaleType instance a fixed int slot taken from ScaleIndexCache.nextIndex and returns
 * it through PehkuiTypeIndex.
 */
package bons.furious.mixin.pehkui_c49;

import bons.furious.patch.pehkui_c49.PehkuiTypeIndex;
import bons.furious.patch.pehkui_c49.ScaleIndexCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import virtuoel.pehkui.api.ScaleType;

/** Hands each Pehkui scale type its slot in the per-entity scale array once, when the type is made. */
@Mixin(value = ScaleType.class, remap = false)
public abstract class ScaleTypeIndexMixin implements PehkuiTypeIndex {
    /**
     * The initializer runs in every constructor, so each ScaleType draws exactly one value from
     * nextIndex, in construction order. Being final, the slot never changes afterwards.
     */
    @Unique
    private final int bons$pehkuiC49Slot = ScaleIndexCache.nextIndex();

    @Override
    public int bons$pehkuiC49Index() {
        return bons$pehkuiC49Slot;
    }
}
