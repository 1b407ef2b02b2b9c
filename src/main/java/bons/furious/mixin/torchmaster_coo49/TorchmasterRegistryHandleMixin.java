/*
 * Hands the static EntityBlockingEventHandler.shouldBlockEntity decision to
 * TorchmasterRegistryHandle while its enabled flag is set; with the flag off the original check
 * runs unchanged.
 */
package bons.furious.mixin.torchmaster_coo49;

import bons.furious.patch.torchmaster_coo49.TorchmasterRegistryHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.xalcon.torchmaster.common.logic.entityblocking.EntityBlockingEventHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When enabled, replaces EntityBlockingEventHandler.shouldBlockEntity at HEAD with
 * {@link TorchmasterRegistryHandle#shouldBlock}.
 */
@Mixin(value = EntityBlockingEventHandler.class, remap = false)
public abstract class TorchmasterRegistryHandleMixin {

    /**
     * The target method is static, so the handler must be static too; require = 1 with allow = 1
     * demands exactly one match.
     */
    @Inject(method = "shouldBlockEntity(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/BlockPos;)Z",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$torchmasterLevelRegistryHandle(Entity entity, BlockPos pos,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the original body, so none of its code runs while the
        // flag is set.
        if (TorchmasterRegistryHandle.enabled)
            cir.setReturnValue(TorchmasterRegistryHandle.shouldBlock(entity, pos));
    }
}
