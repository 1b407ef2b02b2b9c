/*
 * Passes the static beached cachalot whale spawner map from Alex's Mobs' ServerEvents to
 * LevelMapRelease once, at the end of the class's static initialiser.
 */
package bons.furious.mixin.alexsmobs_coo49;

import bons.furious.patch.alexsmobs_coo49.LevelMapRelease;

import com.github.alexthe666.alexsmobs.event.ServerEvents;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerEvents.class, remap = false)
public abstract class ServerEventsWhaleReleaseMixin
{
    /**
     * The wildcard types keep this mixin free of the map's key and value types. Because the field
     * is final, the instance passed on is the one ServerEvents keeps using.
     */
    @Shadow @Final private static Map<?, ?> BEACHED_CACHALOT_WHALE_SPAWNER_MAP;

    /** Hands the map to LevelMapRelease once the class is initialised. */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void bons$handOverWhaleSpawners(CallbackInfo ci)
    {
        // Runs at TAIL, after the field is assigned, so the assigned map reaches LevelMapRelease
        // rather than an unset field.
        LevelMapRelease.whaleSpawners(BEACHED_CACHALOT_WHALE_SPAWNER_MAP);
    }
}
