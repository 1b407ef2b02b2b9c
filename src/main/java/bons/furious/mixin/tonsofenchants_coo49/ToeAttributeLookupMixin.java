/*
 * Lets ToeLean answer PU.AttributeHelper.getPlayerCurrentAttribute when ToeLean.lookupOnce is set
 * and the entity is non-null. Setting the return value at HEAD cancels the original body, so only
 * ToeLean's result is returned.
 */
package bons.furious.mixin.tonsofenchants_coo49;

import bons.furious.patch.tonsofenchants_coo49.ToeLean;

import com.deltajay.tonsofenchants.util.PU;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The handler is static because a static target requires one.
 */
@Mixin(targets = "com.deltajay.tonsofenchants.util.PU$AttributeHelper", remap = false)
public abstract class ToeAttributeLookupMixin {
    // When enabled, the attribute lookup is answered by ToeLean instead.
    @Inject(
            method = "getPlayerCurrentAttribute(Lnet/minecraft/world/entity/LivingEntity;"
                    + "Lnet/minecraft/world/entity/ai/attributes/Attribute;)"
                    + "Lcom/deltajay/tonsofenchants/util/PU$OptionalPair;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private static void bons$tonsofenchantsCoo49LookupOnce(LivingEntity entity, Attribute attribute,
                                                            CallbackInfoReturnable<PU.OptionalPair<AttributeInstance, Double>> callback) {
        // A null entity falls through to the original method, so currentAttribute never receives
        // null. With lookupOnce off, every call runs as before.
        if (ToeLean.lookupOnce && entity != null) {
            callback.setReturnValue(ToeLean.currentAttribute(entity, attribute));
        }
    }
}
