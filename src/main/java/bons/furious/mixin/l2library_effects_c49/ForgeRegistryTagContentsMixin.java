/*
 * Mixin applies this interface to ForgeRegistryTag, so any such tag can be cast to
 * TrackedEffects.Contents to read its contents list.
 */
package bons.furious.mixin.l2library_effects_c49;

import bons.furious.patch.l2library_effects_c49.TrackedEffects;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

// Exposes ForgeRegistryTag's `getContents` to TrackedEffects.
@Mixin(targets = "net.minecraftforge.registries.ForgeRegistryTag", remap = false)
public interface ForgeRegistryTagContentsMixin extends TrackedEffects.Contents {

    /**
     * Implements the Contents method by invoking the tag's own getContents.
     */
    @Override
    @Invoker("getContents")
    List<Object> bons$l2library_effects_c49Contents();
}
