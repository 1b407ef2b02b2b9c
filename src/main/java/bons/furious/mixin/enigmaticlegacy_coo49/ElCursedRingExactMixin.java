/*
 * Wraps the player-to-entity distance call in the Cursed Ring's tick so CursedRingScan.skipExact
 * can veto it. Because ElCursedRingCandidatesMixin wraps the same invocation, the two wrappers
 * stack, and the real distance is computed only when neither check skips the entity.
 */
package bons.furious.mixin.enigmaticlegacy_coo49;

import bons.furious.patch.enigmaticlegacy_coo49.CursedRingScan;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** CursedRing curioTick: wraps the same distance call as ElCursedRingCandidatesMixin, but asks
 * CursedRingScan.skipExact with both the owner and the entity before returning the fixed 1.0. */
@Mixin(targets = "com.aizistral.enigmaticlegacy.items.CursedRing", remap = false)
public abstract class ElCursedRingExactMixin {
    /**
     * Exactly one m_20968_ call in curioTick must match, or mixin application fails.
     */
    @WrapOperation(
            method = "curioTick(Ltop/theillusivec4/curios/api/SlotContext;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_20968_(Lnet/minecraft/world/entity/Entity;)D"),
            require = 1,
            allow = 1
    )
    private double bons$enigmaticlegacyCoo49RingExact(
            Player owner,
            Entity entity,
            Operation<Double> original
    ) {
        // When skipExact is false, owner and entity pass through unchanged to the real distance
        // call.
        return CursedRingScan.skipExact(owner, entity) ? CursedRingScan.SKIPPED : original.call(owner, entity);
    }
}
