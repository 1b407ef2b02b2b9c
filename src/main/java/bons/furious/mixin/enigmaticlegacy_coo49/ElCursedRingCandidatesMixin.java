package bons.furious.mixin.enigmaticlegacy_coo49;

import bons.furious.patch.enigmaticlegacy_coo49.CursedRingScan;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** CursedRing curioTick: wraps the player-to-entity distance call. When CursedRingScan rules the entity
 * out as a candidate, a fixed distance of 1.0 is returned instead of computing the real one. */
@Mixin(targets = "com.aizistral.enigmaticlegacy.items.CursedRing", remap = false)
public abstract class ElCursedRingCandidatesMixin {
    /**
     * Shares this call with ElCursedRingExactMixin; the wrappers nest, so the real distance runs
     * only when neither one skips.
     */
    @WrapOperation(
            method = "curioTick(Ltop/theillusivec4/curios/api/SlotContext;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_20968_(Lnet/minecraft/world/entity/Entity;)D"),
            require = 1,
            allow = 1
    )
    private double bons$enigmaticlegacyCoo49RingCandidates(
            Player owner,
            Entity entity,
            Operation<Double> original
    ) {
        // skipCandidates is checked first, so a skipped entity never pays for the real distance
        // computation.
        return CursedRingScan.skipCandidates(entity) ? CursedRingScan.SKIPPED : original.call(owner, entity);
    }
}
