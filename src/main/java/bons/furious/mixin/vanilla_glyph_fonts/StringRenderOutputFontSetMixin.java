package bons.furious.mixin.vanilla_glyph_fonts;

import bons.furious.patch.vanilla_glyph_fonts.GlyphFontSets;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Reuses the resolved {@code FontSet} across one string's glyph runs.
 *
 * <p>{@code Font.StringRenderOutput.m_6411_} resolves a {@code FontSet} per
 * glyph; the last font id and its set are kept on the output and reused while
 * the id stays the same. In shadow mode the set is resolved anyway and checked
 * against the kept one.
 */
@Mixin(targets = "net.minecraft.client.gui.Font$StringRenderOutput", remap = false)
public abstract class StringRenderOutputFontSetMixin
{

    /**
     * Compared by reference, so an equal but distinct ResourceLocation counts as a change and
     * costs one extra lookup.
     */
    @Unique private ResourceLocation bons$fontId;

    /**
     * Null until the first memoised lookup on this output.
     */
    @Unique private FontSet bons$fontSet;

    @WrapOperation(
            method = "m_6411_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Font;m_92863_(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/gui/font/FontSet;"),
            require = 0
    )
    private FontSet bons$glyphFontSet(Font font, ResourceLocation fontId, Operation<FontSet> original)
    {
        // With memo off the kept id and set are neither read nor updated.
        if (!GlyphFontSets.memo())
        {
            return original.call(font, fontId);
        }

        FontSet cached = bons$fontSet;
        // A new id or an empty cache always resolves fresh and replaces both fields together, so
        // id and set stay paired.
        if (cached == null || fontId != bons$fontId)
        {
            FontSet fresh = original.call(font, fontId);
            bons$fontId = fontId;
            bons$fontSet = fresh;
            return fresh;
        }

        if (!GlyphFontSets.SHADOW)
        {
            return cached;
        }

        // Shadow mode resolves every time and checks it against the kept set. The fresh set is
        // kept and returned, so the kept one is never what renders here.
        FontSet fresh = original.call(font, fontId);
        GlyphFontSets.verify(cached, fresh, fontId);
        bons$fontSet = fresh;
        return fresh;
    }
}
