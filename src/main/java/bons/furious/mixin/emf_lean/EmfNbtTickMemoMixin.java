package bons.furious.mixin.emf_lean;

import bons.furious.patch.emf_lean.EmfNbtTickMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import traben.entity_model_features.models.animation.math.methods.emf.NBTMethod;
import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

/**
 * Every {@code nbt_*} animation expression calls {@code NBTProperty.testEntity};
 * those calls are answered through {@link EmfNbtTickMemo}, which keeps results
 * for the current tick.
 *
 * @see EmfNbtTickMemo
 */
@Mixin(value = NBTMethod.class, remap = false)
public abstract class EmfNbtTickMemoMixin {

    // Either call site may be the one present; require 0 / expect 0 tolerates the other.
    @WrapOperation(
        method = { "nbtMethodStatic", "lambda$new$0" },
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Ltraben/entity_texture_features/features/property_reading/properties/optifine_properties/NBTProperty;testEntity(Ltraben/entity_texture_features/features/state/ETFEntityRenderState;Z)Z",
            remap = false
        ),
        require = 0,
        expect = 0
    )
    private static boolean bons$nbtTickMemo(
        final NBTProperty property,
        final ETFEntityRenderState state,
        final boolean explicit,
        final Operation<Boolean> original
    ) {
        // The property, the state, the boolean flag and the original all reach EmfNbtTickMemo,
        // which keeps answers only for the current tick. An entity whose NBT changes within a tick
        // may therefore not show the change until the next tick.
        return EmfNbtTickMemo.test(property, state, explicit, original);
    }
}
