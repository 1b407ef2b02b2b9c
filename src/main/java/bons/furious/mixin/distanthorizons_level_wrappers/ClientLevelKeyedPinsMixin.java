package bons.furious.mixin.distanthorizons_level_wrappers;

import bons.furious.patch.distanthorizons_level_wrappers.KeyedLevelPins;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ClientLevel.class, remap = false)
public abstract class ClientLevelKeyedPinsMixin implements KeyedLevelPins.Holder {
    /**
     * Per-level slot read and written through KeyedLevelPins.Holder; volatile so a value stored on
     * one thread is seen by readers on others.
     */
    @Unique private volatile Object[] bons$dhKeyedPins;

    @Override
    public Object[] bons$dhKeyedPins() {
        return bons$dhKeyedPins;
    }

    @Override
    public void bons$setDhKeyedPins(Object[] p) {
        bons$dhKeyedPins = p;
    }
}
