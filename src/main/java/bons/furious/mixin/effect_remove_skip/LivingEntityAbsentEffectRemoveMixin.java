/*
 * Cancels LivingEntity.m_21195_ at its head when the effect is not a key of the shadowed effect
 * map, and counts each skip through AbsentEffectRemove. The shortcut applies only while
 * AbsentEffectRemove.enabled is set and AbsentEffectRemove.plain accepts the entity's runtime
 * class. Otherwise the method runs unchanged.
 */
package bons.furious.mixin.effect_remove_skip;

import bons.furious.patch.effect_remove_skip.AbsentEffectRemove;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * removeEffect of an effect the entity does not hold returns false before Forge's
 * MobEffectEvent.Remove is posted, where the class removes through the stock m_6234_.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityAbsentEffectRemoveMixin {
    @Shadow
    @Final
    private Map<MobEffect, MobEffectInstance> f_20945_;

    @Inject(method = "m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z", at = @At("HEAD"), cancellable = true)
    private void bons$absentEffectRemove(MobEffect effect, CallbackInfoReturnable<Boolean> cir) {
        // The flag is tested first, before the map lookup. plain is given the runtime subclass,
        // not LivingEntity, so each entity type is judged on its own.
        if (AbsentEffectRemove.enabled && !f_20945_.containsKey(effect) && AbsentEffectRemove.plain(getClass())) {
            AbsentEffectRemove.skippedOne();
            // A head cancel ends the call before any of the original body runs, so this effect's
            // removal event is never posted.
            cir.setReturnValue(false);
        }
    }
}
