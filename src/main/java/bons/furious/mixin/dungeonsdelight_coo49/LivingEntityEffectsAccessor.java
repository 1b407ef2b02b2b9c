package bons.furious.mixin.dungeonsdelight_coo49;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = LivingEntity.class, remap = false)
public interface LivingEntityEffectsAccessor {
    /**
     * Exposes the entity's active effect map so MonsterEffectLookupMixin can read it directly.
     */
    @Accessor("f_20945_")
    Map<MobEffect, MobEffectInstance> bons$activeEffectMap();
}
