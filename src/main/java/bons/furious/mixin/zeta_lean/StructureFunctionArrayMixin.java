/*
 * Ties two static methods of StructureBlockReplacementHandler to StructureFunctions. Lookups in
 * getResultingBlockState iterate over whatever iterator StructureFunctions supplies for the
 * function set. Every addReplacement call ends by calling bump.
 */
package bons.furious.mixin.zeta_lean;

import bons.furious.patch.zeta_lean.StructureFunctions;

import java.util.Iterator;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.violetmoon.zeta.util.handler.StructureBlockReplacementHandler;

/**
 * Replaces the replacement-function set's iterator in {@code getResultingBlockState} with one
 * from {@link StructureFunctions}, and tells it whenever {@code addReplacement} adds a function.
 */
@Mixin(value = StructureBlockReplacementHandler.class, remap = false)
public abstract class StructureFunctionArrayMixin {

    /**
     * Without an ordinal, this matches every Set.iterator call in getResultingBlockState; the
     * original set is passed on to StructureFunctions.iterator.
     */
    @Redirect(
            method = "getResultingBlockState",
            at = @At(value = "INVOKE", target = "Ljava/util/Set;iterator()Ljava/util/Iterator;")
    )
    private static Iterator<?> bons$functionArray(Set<?> functions) {
        return StructureFunctions.iterator(functions);
    }

    /**
     * TAIL means bump is called only after addReplacement has finished its own work; the function
     * argument is received only to match the signature.
     */
    @Inject(method = "addReplacement", at = @At("TAIL"))
    private static void bons$functionsChanged(
            StructureBlockReplacementHandler.StructureFunction function,
            CallbackInfo ci
    ) {
        StructureFunctions.bump();
    }

}
