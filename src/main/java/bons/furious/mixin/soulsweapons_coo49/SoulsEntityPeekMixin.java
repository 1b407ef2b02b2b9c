/*
 * Gives every Entity the SoulsEntityPeek accessors: a getter returning the entity's
 * persistent-data field as it is, and a byte value in a new per-entity field with a getter and a
 * setter.
 */
package bons.furious.mixin.soulsweapons_coo49;

import bons.furious.patch.soulsweapons_coo49.SoulsEntityPeek;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Entity.class, remap = false)
public abstract class SoulsEntityPeekMixin implements SoulsEntityPeek {
    // Raw field read; may be null.
    @Shadow(remap = false)
    private CompoundTag persistentData;

    /**
     * Starts at 0 for each entity and is never saved by this class; it holds only what the setter
     * last stored.
     */
    @Unique
    private byte bons$soulsweaponsCoo49Plain;

    @Override
    public CompoundTag bons$soulsweaponsCoo49PersistentData() {
        return this.persistentData;
    }

    @Override
    public byte bons$soulsweaponsCoo49Plain() {
        return this.bons$soulsweaponsCoo49Plain;
    }

    @Override
    public void bons$soulsweaponsCoo49Plain(final byte plain) {
        this.bons$soulsweaponsCoo49Plain = plain;
    }
}
