/*
 * Same shape as the chicken entity view but with its own byte, reached through PpStasisDuck.
 * Stasis and chicken class states on one entity therefore never overwrite each other, even though
 * both read the shadowed persistentData field. The byte starts at zero.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.PpStasisDuck;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Entity.class, remap = false)
public abstract class PpStasisEntityMixin implements PpStasisDuck {

    @Shadow(remap = false)
    private CompoundTag persistentData;

    @Unique
    private byte bons$persistentpeekCoo49StasisClassState;

    @Override
    public CompoundTag bons$persistentpeekCoo49StasisData() {
        return this.persistentData;
    }

    @Override
    public byte bons$persistentpeekCoo49StasisClass() {
        return this.bons$persistentpeekCoo49StasisClassState;
    }

    @Override
    public void bons$persistentpeekCoo49StasisSetClass(byte value) {
        this.bons$persistentpeekCoo49StasisClassState = value;
    }
}
