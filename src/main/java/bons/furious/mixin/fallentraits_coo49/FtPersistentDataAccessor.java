/*
 * Gives every Entity the FtPeekDuck methods: a read of its persistentData field, plus a byte slot
 * that can be read and set per entity.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtPeekDuck;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Entity.class, remap = false)
public abstract class FtPersistentDataAccessor implements FtPeekDuck {
    @Shadow(remap = false)
    private CompoundTag persistentData;

    /**
     * Starts at 0 on every new entity.
     */
    @Unique
    private byte bons$fallentraitsCoo49PeekClassState;

    /**
     * Reads the field itself rather than going through getPersistentData, so it reports whatever
     * the field holds at that moment.
     */
    @Override
    public CompoundTag bons$fallentraitsCoo49PersistentData() {
        return persistentData;
    }

    @Override
    public byte bons$fallentraitsCoo49PeekClass() {
        return bons$fallentraitsCoo49PeekClassState;
    }

    @Override
    public void bons$fallentraitsCoo49PeekSetClass(byte value) {
        bons$fallentraitsCoo49PeekClassState = value;
    }
}
