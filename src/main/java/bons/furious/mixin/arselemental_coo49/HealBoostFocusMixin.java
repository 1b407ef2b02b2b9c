package bons.furious.mixin.arselemental_coo49;

import alexthw.ars_elemental.event.DamageEvents;

import bons.furious.patch.arselemental_coo49.HealBoostFix;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraftforge.event.entity.living.LivingHealEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the first {@code setAmount} in ars_elemental's {@code handleHealing} and only
 * lets it through when {@link HealBoostFix#keepBonus} allows the heal bonus.
 *
 * <p>{@code require = 1} fails loudly if {@code handleHealing}'s {@code setAmount}
 * call can no longer be found.
 */
@Mixin(value = DamageEvents.class, remap = false)
public abstract class HealBoostFocusMixin {

    @WrapOperation(
            method = "handleHealing",
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/event/entity/living/LivingHealEvent;setAmount(F)V", ordinal = 0),
            require = 1,
            allow = 1
    )
    private static void bons$earthFocusOnly(LivingHealEvent event, float amount, Operation<Void> original) {
        // When keepBonus is false, the setAmount call is dropped entirely, so the event keeps the
        // amount it had before. Only this first setAmount is wrapped; later ones in handleHealing
        // are untouched.
        if (HealBoostFix.keepBonus(event)) {
            original.call(event, amount);
        }
    }
}
