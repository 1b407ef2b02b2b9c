package bons.furious.mixin.mekanism_mop49;

import bons.furious.patch.mekanism_mop49.TransmitterBoxes;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import mekanism.common.tile.transmitter.TileEntityTransmitter;

import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Keeps the first render bounding box each transmitter computes and returns it from then on.
 */
@Mixin(value = TileEntityTransmitter.class, priority = 1100, remap = false)
public abstract class TransmitterRenderBoxMixin {

    /**
     * This instance's own cached box.
     */
    @Unique
    private AABB bons$mekanismMop49Box;

    /**
     * When enabled, the first computed box is cached per instance. With {@code SHADOW} on, the box is
     * still computed on each later call and handed to {@link TransmitterBoxes#shadow} together with the
     * cached one.
     */
    @WrapMethod(method = "getRenderBoundingBox()Lnet/minecraft/world/phys/AABB;")
    private AABB bons$mekanismMop49KeepBox(final Operation<AABB> original) {
        // When disabled, the cache is neither read nor filled.
        if (!TransmitterBoxes.enabled) {
            return original.call();
        }
        // The field is read once into a local, so the null check and the return see the same
        // value.
        AABB own = this.bons$mekanismMop49Box;
        if (own != null) {
            // With SHADOW on, the box is still computed on every call, but the cached box is only
            // compared through shadow.
            return TransmitterBoxes.SHADOW
                  ? TransmitterBoxes.shadow(own, original.call(), this)
                  : own;
        }
        // A null result leaves the cache empty, so the next call computes and announces again.
        own = original.call();
        this.bons$mekanismMop49Box = own;
        // This is reached once per instance, on its first cached box.
        TransmitterBoxes.announce();
        return own;
    }
}
