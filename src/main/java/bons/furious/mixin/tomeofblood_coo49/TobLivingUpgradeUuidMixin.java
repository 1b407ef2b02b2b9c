/*
 * Intercepts the UUID.nameUUIDFromBytes call in one lambda of LivingMageArmorItem and passes both
 * the byte array and the original operation to TobUuids.uuid. The UUID that TobUuids returns is
 * used in place of the direct call's result.
 */
package bons.furious.mixin.tomeofblood_coo49;

import bons.furious.patch.tomeofblood_coo49.TobUuids;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The target is named by a string, so the class needs no import here.
 */
@Mixin(targets = "com.mystchonky.tomeofblood.common.items.LivingMageArmorItem", remap = false)
public abstract class TobLivingUpgradeUuidMixin {
    // Lambda inside LivingMageArmorItem.getAttributeModifiers: the modifier UUID
    // derived from the upgrade's bytes is handed to TobUuids.
    @WrapOperation(
            method = "lambda$getAttributeModifiers$0(Lwayoftime/bloodmagic/core/living/LivingStats;"
                    + "Lcom/google/common/collect/Multimap;Lwayoftime/bloodmagic/core/living/LivingUpgrade;"
                    + "Ljava/lang/Double;)V",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/UUID;nameUUIDFromBytes([B)Ljava/util/UUID;"),
            require = 1,
            allow = 1,
            remap = false
    )
    private static UUID bons$tomeofbloodCoo49UpgradeUuid(byte[] bytes,
                                                         Operation<UUID> original) {
        // The handler is static to match the static lambda it wraps. Because TobUuids also
        // receives original, it can return the standard name-based UUID or a different one.
        return TobUuids.uuid(bytes, original);
    }
}
