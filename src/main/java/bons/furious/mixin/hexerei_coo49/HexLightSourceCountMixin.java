/*
 * Keeps HexLights informed of how many dynamic light sources LightManager holds by reading the
 * size of its dynamicLightSources set after each add, remove and clear. Each hook fires just
 * before the write lock's unlock call, while that lock is still held, so no other writer can
 * change the set between the update and the size read. With require and allow both at 1, injection
 * fails if a method has no such unlock call or more than one.
 */
package bons.furious.mixin.hexerei_coo49;

import bons.furious.patch.hexerei_coo49.HexLights;

import java.util.Set;

import net.joefoxe.hexerei.light.LambHexereiDynamicLight;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.joefoxe.hexerei.light.LightManager", remap = false)
public abstract class HexLightSourceCountMixin {

	/**
	 * Shadow of LightManager's static set; this mixin only reads its size.
	 */
	@Shadow
	@Final
	private static Set<LambHexereiDynamicLight> dynamicLightSources;

	@Inject(
		method = "addLightSource(Lnet/joefoxe/hexerei/light/LambHexereiDynamicLight;)V",
		at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantReadWriteLock$WriteLock;unlock()V"),
		require = 1,
		allow = 1)
	private static void bons$hexereiCountAfterAdd(final LambHexereiDynamicLight light, final CallbackInfo info) {
		HexLights.mirror(dynamicLightSources.size());
	}

	@Inject(
		method = "removeLightSource(Lnet/joefoxe/hexerei/light/LambHexereiDynamicLight;)V",
		at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantReadWriteLock$WriteLock;unlock()V"),
		require = 1,
		allow = 1)
	private static void bons$hexereiCountAfterRemove(final LambHexereiDynamicLight light, final CallbackInfo info) {
		HexLights.mirror(dynamicLightSources.size());
	}

	@Inject(
		method = "clearLightSources()V",
		at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantReadWriteLock$WriteLock;unlock()V"),
		require = 1,
		allow = 1)
	private static void bons$hexereiCountAfterClear(final CallbackInfo info) {
		HexLights.mirror(dynamicLightSources.size());
	}
}
