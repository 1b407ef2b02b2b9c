package bons.furious.mixin.enigmaticlegacy_coo49;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Marker mixin on LivingEntity; it only adds a unique method and injects nothing. */
@Mixin(value = LivingEntity.class, priority = 999_999, remap = false)
public abstract class ElVisibilityLookMixin {
    /**
     * Adds a static method only; the high priority changes no LivingEntity behavior here.
     */
    @Unique
    private static boolean bons$enigmaticlegacyCoo49VisibilityLook() {
        return true;
    }
}
