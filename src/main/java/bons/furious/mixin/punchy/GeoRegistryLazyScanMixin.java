package bons.furious.mixin.punchy;

import bons.furious.patch.punchy.LazyGeoScans;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.client.model.ResourcePackGeoRegistry;

/**
 * The hooked methods are static, so every handler below is static too.
 */
@Mixin(value = ResourcePackGeoRegistry.class, remap = false)
public abstract class GeoRegistryLazyScanMixin {

    // Notify the lazy scanner when the resource pack load begins.
    @Inject(method = "load(Lnet/minecraft/server/packs/resources/ResourceManager;)V", at = @At("HEAD"))
    private static void bons$punchyLoad(ResourceManager rm, CallbackInfo ci) {
        // This runs at HEAD, so the scanner is told about the load before any of load's own body
        // runs.
        LazyGeoScans.onLoad();
    }

    // Skip the geo-file scan when it can be deferred.
    @Inject(method = "loadGeoModels(Lnet/minecraft/server/packs/resources/ResourceManager;)V", at = @At("HEAD"),
            cancellable = true)
    private static void bons$punchyGeoScan(ResourceManager rm, CallbackInfo ci) {
        // A true result cancels the whole scan at HEAD. A false result lets the original scan run
        // unchanged.
        if (LazyGeoScans.defer(rm)) ci.cancel();
    }

    // Skip the model-bones scan as well when it can be deferred.
    @Inject(method = "loadModelBones(Lnet/minecraft/server/packs/resources/ResourceManager;)V", at = @At("HEAD"),
            cancellable = true)
    private static void bons$punchyModelScan(ResourceManager rm, CallbackInfo ci) {
        // This uses the same check with the same manager as the geo-file scan, so both scans are
        // deferred or run under the same rule.
        if (LazyGeoScans.defer(rm)) ci.cancel();
    }

    // Give the lazy scanner a chance to run before any geo lookup.
    @Inject(method = "getGeoModel(Lnet/minecraft/resources/ResourceLocation;)Lpunchy/client/model/BedrockGeoModel;",
            at = @At("HEAD"))
    private static void bons$punchyReadGeo(ResourceLocation id, CallbackInfoReturnable<?> cir) {
        LazyGeoScans.beforeRead();
    }

    /**
     * Both lookups call beforeRead at HEAD, so deferred work gets its chance before either lookup
     * returns anything.
     */
    @Inject(method = "getBonesForTarget(Lnet/minecraft/resources/ResourceLocation;)Lpunchy/client/model/BedrockGeoModel;",
            at = @At("HEAD"))
    private static void bons$punchyReadBones(ResourceLocation id, CallbackInfoReturnable<?> cir) {
        LazyGeoScans.beforeRead();
    }
}
