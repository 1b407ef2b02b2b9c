/*
 * Gives Entity a view of its persistentData field that reads the field directly instead of calling
 * a getter, plus one byte of chicken class state per entity, both reached through PpChickenDuck.
 * The byte starts at zero and holds whatever the last setter call stored.
 */
package bons.furious.mixin.persistentpeek_coo49;

import bons.furious.patch.persistentpeek_coo49.PpChickenDuck;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Entity.class, remap = false)
public abstract class PpChickenEntityMixin implements PpChickenDuck {

    @Shadow(remap = false)
    private CompoundTag persistentData;

    @Unique
    private byte bons$persistentpeekCoo49ChickenClassState;

    @Override
    public CompoundTag bons$persistentpeekCoo49ChickenData() {
        return this.persistentData;
    }

    @Override
    public byte bons$persistentpeekCoo49ChickenClass() {
        return this.bons$persistentpeekCoo49ChickenClassState;
    }

    @Override
    public void bons$persistentpeekCoo49ChickenSetClass(byte value) {
        this.bons$persistentpeekCoo49ChickenClassState = value;
    }
}
