package bons.furious.mixin.enigmaticaddons_coo49;

import auviotre.enigmatic.addon.contents.items.AnnihilatingSword;

import bons.furious.patch.enigmaticaddons_coo49.SwordBonus;

import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Annihilating Sword: wraps the second getAttackSpeedBonus call in onTick and lets SwordBonus supply
 * the multimap that is used there. require = 1 fails loudly if the target is gone. */
@Mixin(targets = "auviotre.enigmatic.addon.contents.items.AnnihilatingSword", remap = false)
public abstract class EaSwordBonusMixin {
    /**
     * ordinal = 1 picks the second getAttackSpeedBonus call in onTick; the first call is left
     * alone.
     */
    @WrapOperation(
            method = "onTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lauviotre/enigmatic/addon/contents/items/AnnihilatingSword;getAttackSpeedBonus()Lcom/google/common/collect/Multimap;",
                    ordinal = 1
            ),
            require = 1,
            allow = 1
    )
    private Multimap bons$enigmaticaddonsCoo49SwordBonus(
            AnnihilatingSword sword,
            Operation<Multimap> original
    ) {
        // The raw casts adapt the operation to what SwordBonus.removal takes; a non-Multimap
        // result would throw ClassCastException here.
        return (Multimap) SwordBonus.removal(sword, (Operation<Object>) (Operation) original);
    }
}
