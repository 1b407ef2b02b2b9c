/*
 * Injects into the static TransmogUtils.getAppearanceItemStack at the point where it first reads
 * the TRANSMOG_ITEM_CACHE map. The first CompoundTag local and the useSkull flag go to
 * TransmogAppearances.appearance; a non-null result becomes the return value and the map is never
 * read, while null leaves the original path in place.
 */
package bons.furious.mixin.transmog_coo49;

import bons.furious.patch.transmog_coo49.TransmogAppearances;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Before TransmogUtils.getAppearanceItemStack reads its TRANSMOG_ITEM_CACHE, asks
 * {@link TransmogAppearances#appearance} for a stack built from the local tag and returns it when
 * one is found; otherwise the original method continues.
 */
@Mixin(targets = "com.hidoni.transmog.TransmogUtils", remap = false)
public abstract class TransmogAppearanceCacheMixin {

    /**
     * allow = 1 with require = 1 means the method must contain exactly one GETSTATIC of that
     * field, or Mixin fails.
     */
    @Inject(method = "getAppearanceItemStack(Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;",
            at = @At(value = "FIELD",
                    target = "Lcom/hidoni/transmog/TransmogUtils;TRANSMOG_ITEM_CACHE:Ljava/util/Map;",
                    opcode = Opcodes.GETSTATIC),
            cancellable = true, require = 1, allow = 1)
    private static void bons$transmogCoo49Appearance(ItemStack stack, boolean useSkull,
                                                     CallbackInfoReturnable<ItemStack> cir,
                                                     @Local(ordinal = 0) CompoundTag tag) {
        ItemStack cached = TransmogAppearances.appearance(tag, useSkull);
        // A non-null stack cancels the method and is returned as is; null lets the cache lookup
        // run as before.
        if (cached != null) cir.setReturnValue(cached);
    }
}
