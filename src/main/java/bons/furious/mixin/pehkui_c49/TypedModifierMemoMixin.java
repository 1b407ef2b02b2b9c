/*
 * Keeps the type a modifier's supplier yields in one field per TypedScaleModifier, so that later
 * getType calls can skip the supplier.
 */
package bons.furious.mixin.pehkui_c49;

import bons.furious.patch.pehkui_c49.ModifierTypeMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import virtuoel.pehkui.api.TypedScaleModifier;

/**
 * Memoizes the type supplier result of TypedScaleModifier.getType. Suppliers
 * that are not keepable are marked NEVER and always fall back to the real call.
 */
@Mixin(value = TypedScaleModifier.class, remap = false)
public abstract class TypedModifierMemoMixin {

    /**
     * null means nothing is resolved yet, NEVER means the supplier must be called every time, and
     * anything else is the cached type; volatile makes a written value visible to other threads.
     */
    @Unique
    private volatile Object bons$pehkuiC49Type;

    @WrapOperation(
        method = "getType()Lvirtuoel/pehkui/api/ScaleType;",
        at = @At(value = "INVOKE", target = "Ljava/util/function/Supplier;get()Ljava/lang/Object;"),
        require = 1, allow = 1)
    private Object bons$pehkuiC49Type(final Supplier<?> supplier, final Operation<Object> original) {
        Object cached = this.bons$pehkuiC49Type;
        // With the flag off, a stored value is ignored and the supplier runs, so turning the flag
        // off needs no clearing.
        if (cached != null && ModifierTypeMemo.enabled) {
            if (cached == ModifierTypeMemo.NEVER) {
                return original.call(supplier);
            }

            // The supplier still runs here and its fresh value goes to shadow beside the cached
            // one, but the cached value is what gets returned.
            if (ModifierTypeMemo.SHADOW) {
                ModifierTypeMemo.shadow(cached, original.call(supplier));
            }

            return cached;
        }

        final Object resolved = original.call(supplier);

        // A null result is never stored, so a supplier yielding null is asked again next time;
        // keepable decides between caching the value and marking the field NEVER.
        if (resolved != null && ModifierTypeMemo.enabled) {
            this.bons$pehkuiC49Type = ModifierTypeMemo.keepable(supplier) ? resolved : ModifierTypeMemo.NEVER;
        }

        return resolved;
    }
}
