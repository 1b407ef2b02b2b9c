package bons.furious.mixin.enigmaticaddons_coo49;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Marker mixin on Entity; it only adds a unique method and injects nothing. */
@Mixin(value = Entity.class, priority = 999_999, remap = false)
public abstract class EaFrostEntityLookMixin {
    /**
     * Only adds this static method to Entity; no existing Entity behavior is changed.
     */
    @Unique
    private static boolean bons$enigmaticaddonsCoo49EntityLook() {
        return true;
    }
}
