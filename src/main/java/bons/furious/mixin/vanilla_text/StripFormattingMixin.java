/*
 * Wraps the static ChatFormatting.m_126649_(String). When StripFormatting.enabled is set and
 * StripFormatting.unchanged(text) holds, the input string is returned as is, without relying on
 * the original method.
 */
package bons.furious.mixin.vanilla_text;

import bons.furious.patch.vanilla_text.StripFormatting;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.ChatFormatting;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ChatFormatting.class, remap = false)
public abstract class StripFormattingMixin {

    @WrapMethod(method = "m_126649_(Ljava/lang/String;)Ljava/lang/String;")
    private static String bons$withoutCodes(String text, Operation<String> original) {
        if (!StripFormatting.enabled || !StripFormatting.unchanged(text)) {
            return original.call(text);
        }

        // In SHADOW mode the original still runs and its result goes to StripFormatting.shadow
        // with the input. Even then the input, not that result, is returned.
        if (StripFormatting.SHADOW) {
            StripFormatting.shadow(text, original.call(text));
        }

        return text;
    }
}
