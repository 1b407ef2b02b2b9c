/*
 * Wraps two static render type factories of the Mowzie's Mobs client. Each passes its texture and
 * the original builder to EffectStates, which decides whether and when the original build runs and
 * which RenderType comes back.
 */
package bons.furious.mixin.mowziesmobs_client_c49;

import bons.furious.patch.mowziesmobs_client_c49.EffectStates;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;

/** Routes the glowing effect and solar flare render types through EffectStates. */
@Mixin(value = com.bobmowzie.mowziesmobs.client.render.MMRenderType.class, remap = false)
public abstract class MMRenderTypeStateMixin {

    @WrapMethod(method = "getGlowingEffect(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;", remap = false)
    private static RenderType bons$glowState(ResourceLocation texture, Operation<RenderType> build) {
        // build is handed over without being called here; whether the original factory runs at all
        // is left to EffectStates.
        return EffectStates.glow(texture, build);
    }

    @WrapMethod(method = "getSolarFlare(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;", remap = false)
    private static RenderType bons$flareState(ResourceLocation texture, Operation<RenderType> build) {
        return EffectStates.flare(texture, build);
    }
}
