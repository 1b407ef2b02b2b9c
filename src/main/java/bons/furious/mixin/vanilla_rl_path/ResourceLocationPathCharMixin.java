/*
 * Wraps each validPathChar(char) call inside the path check, so that PathCharFast.pathChar answers
 * for that character, with the original per-character test handed along.
 */
package bons.furious.mixin.vanilla_rl_path;

import bons.furious.patch.vanilla_rl_path.PathCharFast;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hands each per-character validPathChar call of the path check to {@link PathCharFast}.
 */
@Mixin(value = ResourceLocation.class, remap = false)
public abstract class ResourceLocationPathCharMixin {

    @WrapOperation(
            method = "m_135841_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/resources/ResourceLocation;m_135828_(C)Z")
    )
    private static boolean bons$pathChar(final char ch, final Operation<Boolean> original) {
        // Called once per character the check tests. The handler is static to match the static
        // check it sits in.
        return PathCharFast.pathChar(ch, original);
    }
}
