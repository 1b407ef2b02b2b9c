package bons.furious.mixin.enigmaticlegacy_coo49;

import bons.furious.patch.enigmaticlegacy_coo49.AngeredGuardians;

import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** onAttackTargetSet: lets AngeredGuardians prune the multimap right before each put, then performs the
 * original put unchanged. require = 1 fails loudly if the target is gone. */
@Mixin(targets = "com.aizistral.enigmaticlegacy.handlers.EnigmaticEventHandler", remap = false)
public abstract class ElGuardianPruneMixin {
    @WrapOperation(
            method = "onAttackTargetSet(Lnet/minecraftforge/event/entity/living/LivingChangeTargetEvent;)V",
            at = @At(value = "INVOKE", target = "Lcom/google/common/collect/Multimap;put(Ljava/lang/Object;Ljava/lang/Object;)Z"),
            require = 1,
            allow = 1
    )
    private boolean bons$enigmaticlegacyCoo49PrunePut(
            Multimap<Object, Object> map,
            Object key,
            Object value,
            Operation<Boolean> original
    ) {
        // Pruning runs before the put, so the entry about to be added is never removed by this
        // call.
        AngeredGuardians.prune(map);
        // The put's own boolean is returned, computed against the already pruned map.
        return original.call(map, key, value);
    }
}
