package bons.furious.mixin.lionfishapi_c49;

import bons.furious.patch.lionfishapi_c49.FluidEventGate;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Gate on lionfishapi's lionfish_getFluidRenderLayer handler, which lionfishapi's
 * ItemBlockRenderTypesMixin adds to ItemBlockRenderTypes. When FluidEventGate says the
 * call can be skipped, the handler is cancelled at its head.
 *
 * require=0 + expect=0: the handler may be absent, in which case nothing is applied.
 */
@Mixin(value = ItemBlockRenderTypes.class, priority = 1500, remap = false)
public abstract class LionfishFluidEventGateMixin {

    /**
     * Targets a handler method that lionfishapi's own mixin adds, not a vanilla method, so remap
     * stays off. The first two parameters mirror that handler's signature, and ci is this
     * injector's own callback.
     */
    @TargetHandler(mixin = "com.github.L_Ender.lionfishapi.mixin.client.ItemBlockRenderTypesMixin", name = "lionfish_getFluidRenderLayer")
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private static void bons$skipUnheardFluidEvent(FluidState fluidState, CallbackInfoReturnable<RenderType> cir, CallbackInfo ci) {
        // Cancelling at the head returns before the handler body runs, so cir keeps whatever value
        // it already held.
        if (FluidEventGate.skip(fluidState, cir.getReturnValue())) ci.cancel();
    }
}
