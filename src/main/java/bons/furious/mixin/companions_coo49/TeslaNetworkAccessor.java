/*
 * Publishes the Tesla network class's private static per-level network map as
 * TeslaDistances.networks once static initialization finishes, so patch code can find a level's
 * network.
 */
package bons.furious.mixin.companions_coo49;

import bons.furious.patch.companions_coo49.TeslaDistances;

import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TeslaNetwork.class, remap = false)
public abstract class TeslaNetworkAccessor {
    @Shadow
    @Final
    private static Map<ResourceKey<Level>, TeslaNetwork> NETWORKS;

    /**
     * TAIL of <clinit> runs after NETWORKS is assigned, so the stored reference is not null; it is
     * the same map object, so later additions show through it.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void bons$shareNetworks(CallbackInfo ci) {
        TeslaDistances.networks = NETWORKS;
    }
}
