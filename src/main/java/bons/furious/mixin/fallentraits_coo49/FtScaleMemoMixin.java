/*
 * Adds to every LivingEntity a remembered scale and the tick it was stored at, read and written
 * through the FtScaleMemo methods. Both fields begin at 0, so a fresh entity reports tick 0 and
 * scale 0.0 until something stores a value.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtScaleMemo;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = LivingEntity.class, remap = false)
public abstract class FtScaleMemoMixin implements FtScaleMemo {
    @Unique
    private int bons$fallentraitsCoo49ScaleTickField;

    @Unique
    private float bons$fallentraitsCoo49ScaleField;

    @Override
    public int bons$fallentraitsCoo49ScaleTick() {
        return bons$fallentraitsCoo49ScaleTickField;
    }

    @Override
    public float bons$fallentraitsCoo49Scale() {
        return bons$fallentraitsCoo49ScaleField;
    }

    /**
     * Stores both values in one call, so the scale always comes with the tick it belongs to.
     */
    @Override
    public void bons$fallentraitsCoo49KeepScale(int tick, float scale) {
        bons$fallentraitsCoo49ScaleField = scale;
        bons$fallentraitsCoo49ScaleTickField = tick;
    }
}
