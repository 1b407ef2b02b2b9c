package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.RlStrings;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps one exact identifier rendering per resource location.
 *
 * <p>The first computed {@code toString()} result is kept and returned on
 * later calls; in shadow mode the string is computed anyway and compared
 * against the kept one.</p>
 */
@Mixin(value = ResourceLocation.class, remap = false)
public abstract class ResourceLocationStringMixin
{

    /**
     * Set on the first toString while enabled and never cleared by this mixin.
     */
    @Unique
    private String bons$text;

    @Inject(method = "toString()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void bons$keptText(CallbackInfoReturnable<String> cir)
    {
        String text = bons$text;
        // The kept string is served only when present, enabled and not in shadow mode. Otherwise
        // vanilla computes the text.
        if (text == null || !RlStrings.enabled || RlStrings.SHADOW)
        {
            return;
        }
        // setReturnValue cancels at HEAD, so the RETURN hook below does not run for this call.
        cir.setReturnValue(text);
    }

    @ModifyReturnValue(method = "toString()Ljava/lang/String;", at = @At("RETURN"))
    private String bons$keepText(String computed)
    {
        if (!RlStrings.enabled)
        {
            return computed;
        }

        String cached = bons$text;
        if (cached == null)
        {
            // RlStrings.first decides what is kept. The caller still gets the computed value
            // unchanged.
            bons$text = RlStrings.first(computed);
        }
        else if (RlStrings.SHADOW)
        {
            RlStrings.shadow(cached, computed);
        }
        return computed;
    }
}
