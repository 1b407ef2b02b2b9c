/*
 * Routes mob_grinding_utils' enderman inhibitor check through InhibitorScan. The whole
 * getIsInhibited method is wrapped, and both the entity and the original call are handed over.
 */
package bons.furious.mixin.mobgrindingutils_coo49;

import bons.furious.patch.mobgrindingutils_coo49.InhibitorScan;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import mob_grinding_utils.events.MGUEndermanInhibitEvent;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * With remap = false, the method names are used exactly as written and must match the mod's
 * runtime class.
 */
@Mixin(value = MGUEndermanInhibitEvent.class, remap = false)
public abstract class InhibitorScanMixin {
    // Hands the inhibitor check to InhibitorScan, which may fall back to the original.
    @WrapMethod(method = "getIsInhibited(Lnet/minecraft/world/entity/LivingEntity;)Z")
    private boolean bons$mobgrindingutilsInhibitorScan(LivingEntity enderman, Operation<Boolean> original) {
        return InhibitorScan.isInhibited(enderman, original);
    }
}
