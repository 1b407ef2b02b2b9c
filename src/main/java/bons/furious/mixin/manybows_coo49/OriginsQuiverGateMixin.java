/*
 * Wraps three calls inside the target's quiver compatibility class so QuiverGate can watch and
 * gate them: the tracked-map put in findProjectile, the map remove in onTrackedStackShrunk and the
 * initialize call in getInventoryPowers. All three wrappers share whatever state QuiverGate keeps.
 * @Pseudo lets the mixin load without failing when the target class is absent.
 */
package bons.furious.mixin.manybows_coo49;

import bons.furious.patch.manybows_coo49.QuiverGate;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "net.bandit.many_bows.compat.OriginsQuiverCompat", remap = false)
public abstract class OriginsQuiverGateMixin {

    /**
     * require = 1 and allow = 1 make the injection fail at load unless exactly one matching call
     * is found in the target method.
     */
    @WrapOperation(method = "findProjectile", at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), require = 1, allow = 1)
    private static Object bons$noteTracked(Map<Object, Object> trackedQuivers, Object key, Object value, Operation<Object> original) {
        // Reported before the real put runs, so it is counted even if that put throws.
        QuiverGate.tracked();
        return original.call(trackedQuivers, key, value);
    }

    @WrapOperation(method = "onTrackedStackShrunk", at = @At(value = "INVOKE", target = "Ljava/util/Map;remove(Ljava/lang/Object;)Ljava/lang/Object;"), require = 1, allow = 1)
    private static Object bons$skipNeverTracked(Map<Object, Object> trackedQuivers, Object key, Operation<Object> original) {
        // A skipped remove returns null, which is what Map.remove gives for an absent key, so the
        // caller sees nothing removed.
        return QuiverGate.skipRemove() ? null : original.call(trackedQuivers, key);
    }

    @WrapOperation(method = "getInventoryPowers", at = @At(value = "INVOKE", target = "Lnet/bandit/many_bows/compat/OriginsQuiverCompat;initialize()V"), require = 1, allow = 1)
    private static void bons$initializeOnce(Operation<Void> original) {
        if (QuiverGate.skipInitialize()) {
            return;
        }
        original.call();
        // Recorded only after initialize returns normally, so an exception leaves QuiverGate
        // without the record.
        QuiverGate.initialized();
    }

}
