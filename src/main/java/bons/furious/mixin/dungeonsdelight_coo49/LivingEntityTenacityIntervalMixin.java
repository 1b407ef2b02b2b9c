package bons.furious.mixin.dungeonsdelight_coo49;

import bons.furious.patch.dungeonsdelight_coo49.TenacityIntervalHolder;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityTenacityIntervalMixin implements TenacityIntervalHolder {
    /**
     * Last interval recorded for this entity; 0 by default, which MobEffectInstanceTenacityMixin
     * treats as nothing recorded.
     */
    @Unique private int bons$ownTenacityInterval;

    @Override
    public int bons$tenacityInterval() {
        return bons$ownTenacityInterval;
    }

    @Override
    public void bons$setTenacityInterval(int value) {
        bons$ownTenacityInterval = value;
    }
}
