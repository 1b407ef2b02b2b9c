/*
 * Hooks EntityFeature.add at its return, so AttackChecks.changed runs only after the predicate has
 * been added; the predicate argument itself is never inspected.
 */
package bons.furious.mixin.l2complements_coo49;

import bons.furious.patch.l2complements_coo49.AttackChecks;

import dev.xkmc.l2complements.content.feature.FeaturePredicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Notifies AttackChecks whenever a predicate is added to L2Complements's
// EntityFeature.
@Mixin(targets = "dev.xkmc.l2complements.content.feature.EntityFeature", remap = false)
public abstract class EntityFeatureAddMixin {

    /**
     * With require and allow both 1, mixin application fails unless exactly one return point of
     * add is matched.
     */
    @Inject(method = "add(Ldev/xkmc/l2complements/content/feature/FeaturePredicate;)V", at = @At("RETURN"), require = 1, allow = 1)
    private void bons$l2complements_coo49Added(FeaturePredicate predicate, CallbackInfo ci) {
        AttackChecks.changed();
    }
}
