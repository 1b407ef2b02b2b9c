package bons.furious.mixin.curios_presence;

import bons.furious.patch.curios_presence.CuriosLookupState;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/// Stores Curios lookup state on each living entity.
@Mixin(value = LivingEntity.class, remap = false)
public abstract class LivingEntityCuriosLookupMixin
        implements CuriosLookupState {

    /// The lookup state kept for this entity.
    @Unique
    private Object bons$curiosLookupKept;

    /**
     * Null until a lookup state is stored.
     */
    @Override
    public Object bons$curiosLookup() {
        return bons$curiosLookupKept;
    }

    @Override
    public void bons$setCuriosLookup(Object lookup) {
        // Replaces any earlier state. Storing null makes later reads return null.
        bons$curiosLookupKept = lookup;
    }
}
