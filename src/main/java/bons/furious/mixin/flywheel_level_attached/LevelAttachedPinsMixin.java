package bons.furious.mixin.flywheel_level_attached;

import bons.furious.patch.flywheel_level_attached.AttachedPins;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Implements {@link AttachedPins.Holder} on {@link Level}, keeping the pins in a {@code volatile}
 * field.
 */
@Mixin(value = Level.class, remap = false)
public abstract class LevelAttachedPinsMixin implements AttachedPins.Holder {

    /**
     * volatile so an array set on one thread is seen by readers on other threads. It stays null
     * until first set.
     */
    @Unique
    private volatile Object[] bons$pins;

    @Override
    public Object[] bons$attachedPins() {
        return bons$pins;
    }

    @Override
    public void bons$setAttachedPins(Object[] pins) {
        bons$pins = pins;
    }
}
