/*
 * Wraps the enum's static valueOf(String), so every call, from any caller, goes through
 * BrutalitySeal.valueOf with the original lookup passed along.
 */
package bons.furious.mixin.brutality_coo49;

import bons.furious.patch.brutality_coo49.BrutalitySeal;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.goo.brutality.util.SealUtils;

import org.spongepowered.asm.mixin.Mixin;

/** Wraps SEAL_TYPE.valueOf, so that BrutalitySeal answers an empty name. */
@Mixin(targets = "net.goo.brutality.util.SealUtils$SEAL_TYPE", remap = false)
public abstract class BrutalitySealTypeValueOfMixin {
    /**
     * The full descriptor selects the enum's own one-argument valueOf, not Enum.valueOf(Class,
     * String).
     */
    @WrapMethod(method = "valueOf(Ljava/lang/String;)Lnet/goo/brutality/util/SealUtils$SEAL_TYPE;", remap = false)
    private static SealUtils.SEAL_TYPE bons$brutalityCoo49SealValueOf(String name, Operation<SealUtils.SEAL_TYPE> original) {
        return BrutalitySeal.valueOf(name, original);
    }
}
