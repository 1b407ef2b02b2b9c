/*
 * Wraps the same sampler call as ClientLevelSkySampleMixin, but through SkySample.skyPerTick,
 * passing this level and its biome manager along with the position, fetcher and original sampler.
 */
package bons.furious.mixin.vanilla_sky_c49;

import bons.furious.patch.vanilla_sky_c49.SkySample;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the biome blend of getSkyColor through the {@link SkySample} client-tick memo.
 */
@Mixin(value = ClientLevel.class, remap = false)
public abstract class ClientLevelSkyTickMemoMixin {

    @WrapOperation(
            method = "m_171660_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/CubicSampler;m_130038_(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;")
    )
    private Vec3 bons$skyTickSample(final Vec3 position, final CubicSampler.Vec3Fetcher fetcher, final Operation<Vec3> original,
                                    @Local final BiomeManager manager) {
        // Because both mixins wrap this call, the outer handler's original runs the inner handler,
        // and only the inner one calls the sampler itself. The outer memo therefore sees the inner
        // memo's result.
        return SkySample.skyPerTick(position, fetcher, original, (ClientLevel) (Object) this, manager);
    }
}
