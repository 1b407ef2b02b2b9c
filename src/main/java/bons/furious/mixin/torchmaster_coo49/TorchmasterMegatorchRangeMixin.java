/*
 * Hands the Megatorch light's shouldBlockEntity decision to TorchmasterMegatorchRange while its
 * enabled flag is set, passing the entity, the queried position and the torch's own position; with
 * the flag off the original method runs unchanged.
 */
package bons.furious.mixin.torchmaster_coo49;

import bons.furious.patch.torchmaster_coo49.TorchmasterMegatorchRange;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.xalcon.torchmaster.common.logic.entityblocking.megatorch.MegatorchEntityBlockingLight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When enabled, replaces the Megatorch's shouldBlockEntity decision at HEAD with
 * {@link TorchmasterMegatorchRange#shouldBlock}, passing the torch's own position.
 */
@Mixin(value = MegatorchEntityBlockingLight.class, remap = false)
public abstract class TorchmasterMegatorchRangeMixin {

    /**
     * The shadowed field shares the name of the method parameter pos, so the handler reads it as
     * this.pos to get the torch's position.
     */
    @Shadow private BlockPos pos;

    /**
     * require = 1 and allow = 1 mean exactly one injection must apply, so a missing target method
     * makes Mixin fail instead of skipping silently.
     */
    @Inject(method = "shouldBlockEntity(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/core/BlockPos;)Z",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$torchmasterMegatorchRangeFirst(Entity entity, BlockPos pos,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels the original method; the flag is read on every call, so
        // a change takes effect on the next check.
        if (TorchmasterMegatorchRange.enabled)
            cir.setReturnValue(TorchmasterMegatorchRange.shouldBlock(entity, pos, this.pos));
    }
}
