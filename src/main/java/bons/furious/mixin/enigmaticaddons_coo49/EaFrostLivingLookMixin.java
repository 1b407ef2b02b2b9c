package bons.furious.mixin.enigmaticaddons_coo49;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Marker mixin on LivingEntity; it only adds a unique method and injects nothing. */
@Mixin(value = LivingEntity.class, priority = 999_999, remap = false)
public abstract class EaFrostLivingLookMixin {
    /**
     * Only adds this static method to LivingEntity; nothing in LivingEntity is changed.
     */
    @Unique
    private static boolean bons$enigmaticaddonsCoo49LivingLook() {
        return true;
    }
}
