/*
 * Stores the pack and the filter that each entry of the fallback stack is built with, at the end
 * of its constructor, and returns them through RsStackViews.Entry.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import com.llamalad7.mixinextras.sugar.Local;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * An entry of the fallback stack as a {@link RsStackViews.Entry}: its pack and its filter, as constructed.
 */
@Mixin(targets = "net.minecraft.server.packs.resources.FallbackResourceManager$PackEntry", remap = false)
public abstract class PackEntryViewMixin implements RsStackViews.Entry {

    @Unique
    private PackResources bons$pack;

    /**
     * Holds exactly what the constructor received, null included.
     */
    @Unique
    private Predicate<ResourceLocation> bons$filter;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$keep(final CallbackInfo ci, @Local(argsOnly = true) final PackResources pack,
                           @Local(argsOnly = true) final Predicate<ResourceLocation> filter) {
        bons$pack = pack;
        bons$filter = filter;
    }

    @Override
    public PackResources bons$rsStackC49Pack() {
        return bons$pack;
    }

    /**
     * The interface returns Object, so callers get the predicate without its type.
     */
    @Override
    public Object bons$rsStackC49Filter() {
        return bons$filter;
    }
}
