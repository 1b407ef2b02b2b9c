/*
 * Each call to the palette's m_5795_ inside PalettedContainer.m_63085_ is sent to
 * SingleValueSections.valueFor instead. Without an ordinal, each matching call in that method is
 * redirected.
 */
package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.SingleValueSections;

import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.PalettedContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the palette value lookup in {@code m_63085_} through
 * {@link SingleValueSections}.
 */
@Mixin(value=PalettedContainer.class, remap=false)
public abstract class PalettedContainerSingleValueMixin
{

    @Redirect(method = "m_63085_", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/Palette;m_5795_(I)Ljava/lang/Object;"))
    private Object bons$valueFor(Palette<?> palette, int id)
    {
        // Both the palette and the id are forwarded unchanged, and whatever SingleValueSections
        // yields is returned in place of the palette lookup.
        return SingleValueSections.valueFor(palette, id);
    }
}
