package bons.furious.mixin.dungeonsdelight_coo49;

import bons.furious.patch.dungeonsdelight_coo49.MonsterEffectLookup;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.yirmiri.dungeonsdelight.common.effect.MonsterEffect;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MonsterEffect.class, remap = false)
public abstract class MonsterEffectLookupMixin {
    @Shadow
    @Final
    private MobEffect normalVariant;

    /**
     * Cancels the effect tick before the original body runs when MonsterEffectLookup reports the
     * normal variant absent from the entity's active effects.
     */
    @Inject(method = "m_6742_", at = @At("HEAD"), cancellable = true)
    private void bons$normalVariantAbsent(LivingEntity entity, int level, CallbackInfo ci) {
        // A null entity is left to the original method unchanged.
        if (entity == null) return;
        Map<MobEffect, MobEffectInstance> active =
                ((LivingEntityEffectsAccessor) entity).bons$activeEffectMap();
        if (MonsterEffectLookup.absent(entity, active, normalVariant)) ci.cancel();
    }
}
