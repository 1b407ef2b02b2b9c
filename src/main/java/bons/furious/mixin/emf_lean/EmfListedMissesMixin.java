package bons.furious.mixin.emf_lean;

import bons.furious.patch.emf_lean.EmfListedMisses;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import traben.entity_model_features.utils.EMFResourceCaching;

/**
 * EMF's prefix scanner lists a prefix with one {@code listResources} call, then
 * probes candidate ids with {@code resourceExists}. The prefix listing is kept by
 * {@link EmfListedMisses}, so probes under a listed prefix can be answered from it.
 * The kept listings are dropped when EMF clears its cache.
 *
 * @see EmfListedMisses
 */
@Mixin(value = EMFResourceCaching.class, remap = false)
public abstract class EmfListedMissesMixin {

    // listResources is reached through ResourceManager.m_214159_; "require = 0" keeps
    // EMF working even if the site isn't found.
    @WrapOperation(
        method = "scanPrefix",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/server/packs/resources/ResourceManager;m_214159_(Ljava/lang/String;Ljava/util/function/Predicate;)Ljava/util/Map;",
            remap = false
        ),
        require = 0,
        expect = 0
    )
    private static Map<ResourceLocation, Resource> bons$listedPrefix(
        final ResourceManager resources,
        final String path,
        final Predicate<ResourceLocation> accept,
        final Operation<Map<ResourceLocation, Resource>> original
    ) {
        // The listing call goes through EmfListedMisses along with the original, so the result can
        // be kept for later probes under this prefix.
        return EmfListedMisses.listed(resources, path, accept, original);
    }

    /**
     * Existence probes go through EmfListedMisses, which can answer ids under a kept prefix from
     * the listing instead of asking the resource manager. require 0 and expect 0 let EMF run
     * unchanged if this call site is absent.
     */
    @WrapOperation(
        method = "resourceExists",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/server/packs/resources/ResourceManager;m_213713_(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/Optional;",
            remap = false
        ),
        require = 0,
        expect = 0
    )
    private static Optional<Resource> bons$listedMiss(
        final ResourceManager resources,
        final ResourceLocation id,
        final Operation<Optional<Resource>> original
    ) {
        return EmfListedMisses.lookup(resources, id, original);
    }

    /**
     * Kept listings are dropped together with EMF's own cache, so probes are never answered from a
     * listing that EMF has discarded.
     */
    @Inject(
        method = "clearCache",
        at = @At("HEAD"),
        remap = false,
        require = 0,
        expect = 0
    )
    private static void bons$listingCleared(final CallbackInfo ci) {
        EmfListedMisses.cleared();
    }
}
