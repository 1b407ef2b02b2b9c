/*
 * Passes the animator's three static animation-data maps to CelestisynthMaps.track once, just
 * after the class's static initializer finishes.
 */
package bons.furious.mixin.stale_player_maps;

import bons.furious.patch.stale_player_maps.CelestisynthMaps;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.thecelestialworkshop.celestisynth.api.animation.player.CSAnimator;

@Mixin(value = CSAnimator.class, remap = false)
public abstract class CelestisynthAnimatorMixin {
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$trackPlayerMaps(final CallbackInfo ci) {
        // At the initializer's RETURN these static fields are already assigned; at HEAD they would
        // still be null.
        CelestisynthMaps.track(CSAnimator.animationData,
                CSAnimator.otherAnimationData,
                CSAnimator.mirroredAnimationData);
    }
}
