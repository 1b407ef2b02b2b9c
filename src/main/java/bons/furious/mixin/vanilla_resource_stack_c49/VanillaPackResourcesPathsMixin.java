/*
 * Records the list of root paths and the per-pack-type path map that a vanilla pack is constructed
 * with, and returns both through RsStackViews.VanillaPack.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import com.llamalad7.mixinextras.sugar.Local;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The vanilla pack as a {@link RsStackViews.VanillaPack}: the root paths and per-type paths it was constructed with.
 */
@Mixin(value = VanillaPackResources.class, remap = false)
public abstract class VanillaPackResourcesPathsMixin implements RsStackViews.VanillaPack {

    @Unique
    private List<Path> bons$roots;

    @Unique
    private Map<PackType, List<Path>> bons$typePaths;

    /**
     * Injected at RETURN and matched by parameter type, so the constructor must take exactly one
     * List and one Map. The references are stored as received, so the views return those same
     * objects.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$keep(final CallbackInfo ci, @Local(argsOnly = true) final List<Path> roots,
                           @Local(argsOnly = true) final Map<PackType, List<Path>> typePaths) {
        bons$roots = roots;
        bons$typePaths = typePaths;
    }

    @Override
    public List<Path> bons$rsStackC49Roots() {
        return bons$roots;
    }

    @Override
    public Map<PackType, List<Path>> bons$rsStackC49TypePaths() {
        return bons$typePaths;
    }
}
