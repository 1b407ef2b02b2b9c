/*
 * Records the root path a vanilla path pack is constructed with and returns it through
 * RsStackViews.FolderPack.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import com.llamalad7.mixinextras.sugar.Local;

import java.nio.file.Path;

import net.minecraft.server.packs.PathPackResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A vanilla path pack as a {@link RsStackViews.FolderPack}: the root it was constructed with.
 */
@Mixin(value = PathPackResources.class, remap = false)
public abstract class PathPackResourcesRootMixin implements RsStackViews.FolderPack {

    @Unique
    private Path bons$root;

    /**
     * Runs at constructor return and picks the single Path parameter by type, so the stored root
     * is exactly the argument, not any value derived from it later.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$keep(final CallbackInfo ci, @Local(argsOnly = true) final Path root) {
        bons$root = root;
    }

    @Override
    public Path bons$rsStackC49Root() {
        return bons$root;
    }
}
