/*
 * Notifies the SmartParticles heap helper, passing the engine itself, whenever the particle engine
 * switches to a new client level.
 */
package bons.furious.mixin.smartparticles_heap;

import bons.furious.patch.smartparticles_heap.SmartParticlesHeap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ParticleEngine.class, remap = false)
public abstract class ParticleEngineHeapClearMixin {
    // setLevel: tell the SmartParticles heap that the level is changing.
    @Inject(method = "m_107342_", at = @At("HEAD"))
    private void bons$clearSmartParticlesHeap(final ClientLevel level, final CallbackInfo info) {
        // Running at HEAD means the helper sees the engine exactly as it was before any of the
        // level switch's own work has run.
        SmartParticlesHeap.levelChanged(this);
    }
}
