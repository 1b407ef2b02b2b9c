/*
 * Wraps the remove call (m_6386_, with the old amplifier) and the add call (m_6385_, with the new
 * one) inside LivingEntity's m_141973_. Each wrapper passes the effect, the attribute map and its
 * own amplifier to EffectRefreshKeep.unchanged, drops the call on true, and otherwise runs the
 * original. The two checks are independent, so a remove and its re-add are kept together only when
 * unchanged answers true for both amplifiers.
 */
package bons.furious.mixin.attribute_lookup;

import bons.furious.patch.attribute_lookup.EffectRefreshKeep;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the attribute remove and re-add of an effect update when
 * {@link EffectRefreshKeep#unchanged} reports nothing would change.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityEffectRefreshMixin {

    /**
     * No require is set, so this wrap and the next one use Mixin's default count of matched calls.
     */
    @WrapOperation(
            method = "m_141973_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/effect/MobEffect;m_6386_(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/ai/attributes/AttributeMap;I)V"))
    private void bons$keepRemove(MobEffect effect, LivingEntity entity, AttributeMap attributes, int oldAmp, Operation<Void> original) {
        // The remove side is skipped without counting, so EffectRefreshKeep.count sees only the
        // add side.
        if (EffectRefreshKeep.unchanged(effect, attributes, oldAmp)) {
            return;
        }
        original.call(effect, entity, attributes, oldAmp);
    }

    @WrapOperation(
            method = "m_141973_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/effect/MobEffect;m_6385_(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/ai/attributes/AttributeMap;I)V"))
    private void bons$keepAdd(MobEffect effect, LivingEntity entity, AttributeMap attributes, int newAmp, Operation<Void> original) {
        if (EffectRefreshKeep.unchanged(effect, attributes, newAmp)) {
            // Counts one skip per dropped add call, so each skipped refresh is counted once.
            EffectRefreshKeep.count();
            return;
        }
        original.call(effect, entity, attributes, newAmp);
    }
}
