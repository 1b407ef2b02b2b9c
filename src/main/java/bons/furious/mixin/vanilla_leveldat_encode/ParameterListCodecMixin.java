/*
 * Passes every codec returned by the static factory m_274436_ on Climate.ParameterList through
 * ParameterListEncodes.wrapAny. Because it hooks each return point, the map-codec argument never
 * reaches this code and only the built codec is changed.
 */
package bons.furious.mixin.vanilla_leveldat_encode;

import bons.furious.patch.vanilla_leveldat_encode.ParameterListEncodes;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.serialization.Codec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the biome parameter-list codec through {@link ParameterListEncodes}.
 */
@Mixin(targets = "net.minecraft.world.level.biome.Climate$ParameterList", remap = false)
public abstract class ParameterListCodecMixin
{

    @ModifyReturnValue(
            method = "m_274436_(Lcom/mojang/serialization/MapCodec;)Lcom/mojang/serialization/Codec;",
            at = @At("RETURN")
    )
    private static Codec bons$keepLargeListEncodings(Codec anyCodec)
    {
        return ParameterListEncodes.wrapAny(anyCodec);
    }
}
