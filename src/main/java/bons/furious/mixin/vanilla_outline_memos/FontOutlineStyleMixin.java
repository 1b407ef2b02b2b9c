/*
 * Wraps the Style.withColor(int) call in Font, so that OutlineStyle.recolour returns the Style
 * used for each outline glyph, given the original style, the requested colour and the original
 * call.
 */
package bons.furious.mixin.vanilla_outline_memos;

import bons.furious.patch.vanilla_outline_memos.OutlineStyle;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the per-glyph recolouring of outlined text (the withColor call in the glyph lambda of the
 * 8x outline draw, the only withColor(int) call in Font) through {@link OutlineStyle}.
 */
@Mixin(value = Font.class, remap = false)
public abstract class FontOutlineStyleMixin {

    /**
     * method = "*" lets the lambda be matched without naming it. No require is set, so the mixin
     * configuration's default decides whether a missing call fails the load.
     */
    @WrapOperation(
            method = "*",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/chat/Style;m_178520_(I)Lnet/minecraft/network/chat/Style;")
    )
    private Style bons$outlineStyle(final Style style, final int colour, final Operation<Style> original) {
        return OutlineStyle.recolour(style, colour, original);
    }
}
