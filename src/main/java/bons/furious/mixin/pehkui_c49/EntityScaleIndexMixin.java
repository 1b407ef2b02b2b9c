package bons.furious.mixin.pehkui_c49;

import bons.furious.patch.pehkui_c49.PehkuiTypeIndex;
import bons.furious.patch.pehkui_c49.ScaleIndexCache;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import virtuoel.pehkui.api.ScaleData;

/**
 * Per entity fast path for the Pehkui ScaleType lookup. Indexed scale types are
 * served from a lazily built per entity slot array instead of the map. The site
 * is optional (require = 0, expect = 0), so a missing target only drops the fast
 * path.
 */
@Mixin(value = Entity.class, priority = 1100, remap = false)
public abstract class EntityScaleIndexMixin {

    /**
     * Indexed by PehkuiTypeIndex and null until the first store; volatile so a replaced array is
     * seen by other threads.
     */
    @Unique
    private volatile ScaleData[] bons$pehkuiC49Slots;

    // Only the first map.get in pehkui_getScaleData is wrapped.
    @WrapOperation(method = "pehkui_getScaleData(Lvirtuoel/pehkui/api/ScaleType;)Lvirtuoel/pehkui/api/ScaleData;",
        at = @At(value = "INVOKE", target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;", ordinal = 0),
        require = 0, expect = 0, allow = 1)
    private Object bons$pehkuiC49MapGet(final Map<?, ?> scaleData, final Object key, final Operation<Object> original) {
        // A disabled cache or a key without an index always goes straight to the map.
        if (!ScaleIndexCache.enabled || !(key instanceof PehkuiTypeIndex)) {
            return original.call(scaleData, key);
        }

        final int index = ((PehkuiTypeIndex) key).bons$pehkuiC49Index();
        ScaleData[] slots = this.bons$pehkuiC49Slots;
        // An index past the end of the array counts as a miss, not an error.
        if (slots != null && index < slots.length) {
            final ScaleData cached = slots[index];
            if (cached != null) {
                // Shadow mode passes the cached value, the map and the key to shadow, but the
                // cached value is still returned.
                if (ScaleIndexCache.SHADOW) {
                    ScaleIndexCache.shadow(cached, scaleData, key);
                }
                return cached;
            }
        }

        final Object resolved = original.call(scaleData, key);
        // Null or non-ScaleData results stay uncached, so they are looked up again next call;
        // store returns the array to keep.
        if (resolved instanceof ScaleData) {
            this.bons$pehkuiC49Slots = ScaleIndexCache.store(slots, index, (ScaleData) resolved);
        }
        return resolved;
    }
}
