/*
 * Adds one Object array field to both LivingEntity and Level, exposed through
 * CallerHandleTableHolder so a whole table can be read or swapped.
 */
package bons.furious.mixin.capability_callers;

import bons.furious.patch.capability_callers.CallerHandleTableHolder;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives each living entity and level the handle table that CallerCapabilityHandles keeps answers in. */
@Mixin(value = {LivingEntity.class, Level.class}, remap = false)
public abstract class CallerHandleTableMixin implements CallerHandleTableHolder {
    // Volatile, so a table is published to other threads by replacing the reference. It stays null
    // until first set.
    @Unique private volatile Object[] bons$callerHandles;

    @Override
    public Object[] bons$callerHandles() {
        return bons$callerHandles;
    }

    @Override
    public void bons$setCallerHandles(Object[] table) {
        bons$callerHandles = table;
    }
}
