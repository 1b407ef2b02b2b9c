/*
 * Replaces WorldStem's LayeredRegistryAccess constructor argument with the value BiolithLean.early
 * returns, before any of the constructor body runs.
 */
package bons.furious.mixin.biolith_c49;

import bons.furious.patch.biolith_c49.BiolithLean;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.WorldStem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Hands the server registries to Biolith through BiolithLean at the start of WorldStem. */
@Mixin(value = WorldStem.class, remap = false)
public abstract class WorldStemEarlyRegistryMixin {

    /** Static: HEAD of a constructor is before its super() call. */
    @ModifyVariable(method = "<init>", at = @At("HEAD"), argsOnly = true)
    private static LayeredRegistryAccess<RegistryLayer> bons$biolithEarly(LayeredRegistryAccess<RegistryLayer> registries) {
        // argsOnly selects the constructor parameter of this type. Whatever early returns is the
        // value the rest of the constructor sees and stores.
        return BiolithLean.early(registries);
    }
}
