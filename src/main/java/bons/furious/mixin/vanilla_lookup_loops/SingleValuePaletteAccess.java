/*
 * Casting a SingleValuePalette to this accessor interface lets other code read its private field
 * f_188204_ through bons$value().
 */
package bons.furious.mixin.vanilla_lookup_loops;

import net.minecraft.world.level.chunk.SingleValuePalette;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@code SingleValuePalette}'s private value directly.
 */
@Mixin(value = SingleValuePalette.class, remap = false)
public interface SingleValuePaletteAccess
{
    @Accessor(value = "f_188204_", remap = false)
    Object bons$value();
}
