/*
 * Wraps the write call inside Energy.Item.write() that writes the storage into a CompoundTag.
 * PowahItemWrites.write runs first. If it returns true, the same tag comes back and the original
 * write is skipped. Otherwise the original call runs with identical arguments.
 */
package bons.furious.mixin.powah_coo49;

import bons.furious.patch.powah_coo49.PowahItemWrites;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import owmii.powah.lib.logistics.energy.Energy;

@Mixin(value = Energy.Item.class, remap = false)
public abstract class PowahItemEnergyWriteMixin {

    /**
     * With require and allow both set to 1, Mixin applies this wrapper at exactly one matching
     * call site and reports an error if it finds none.
     */
    @WrapOperation(method = "write()V",
            at = @At(value = "INVOKE",
                    target = "Lowmii/powah/lib/logistics/energy/Energy$Item;write(Lnet/minecraft/nbt/CompoundTag;ZZ)Lnet/minecraft/nbt/CompoundTag;"),
            require = 1, allow = 1)
    private CompoundTag bons$powahItemEnergySameValueWrite(Energy.Item storage, CompoundTag tag, boolean simulate, boolean upSync,
                                                          Operation<CompoundTag> original) {
        return PowahItemWrites.write(storage, tag, simulate, upSync) ? tag : original.call(storage, tag, simulate, upSync);
    }
}
