/*
 * Cancels applyTo(double) on DynamicModificationImpl when PuffishLean.allEmpty accepts the
 * shadowed attributes list. In that case it returns PuffishLean.sanitizeChain applied to that list
 * and the input value. Otherwise the original body runs unchanged.
 */
package bons.furious.mixin.puffishattributes_coo49;

import bons.furious.patch.puffishattributes_coo49.PuffishLean;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.puffish.attributesmod.util.DynamicModificationImpl", remap = false)
public abstract class PuffishModificationMixin {

    @Shadow @Final private List<?> attributes;

    @Inject(method = "applyTo(D)D",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$puffishattributesCoo49FastApply(double value, CallbackInfoReturnable<Double> cir) {
        // The list is read once into a local so that both helper calls see the same reference.
        List<?> chain = this.attributes;
        if (!PuffishLean.allEmpty(chain)) return;
        cir.setReturnValue(PuffishLean.sanitizeChain(chain, value));
    }
}
