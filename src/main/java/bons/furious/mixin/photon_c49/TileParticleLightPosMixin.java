/*
 * Cuts BlockPos allocations in TileParticle.getLightColor. Each particle remembers the position it
 * last built and returns that same object when the next request has equal coordinates. Each reuse
 * is counted through PhotonLightPos.reused.
 */
package bons.furious.mixin.photon_c49;

import bons.furious.patch.photon_c49.PhotonLightPos;

import com.lowdragmc.photon.client.gameobject.particle.TileParticle;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = TileParticle.class, remap = false)
public abstract class TileParticleLightPosMixin {

    /**
     * Null until the first call made with PhotonLightPos enabled. While the feature is disabled,
     * this field is neither read nor updated.
     */
    @Unique
    private BlockPos bons$photonC49HeldLightPos;

    // Hands back the last position when the coordinates are unchanged
    @Redirect(
            method = "getLightColor()I",
            at = @At(value = "NEW", target = "(III)Lnet/minecraft/core/BlockPos;"),
            require = 1,
            allow = 1,
            remap = false
    )
    private BlockPos bons$photonC49ReuseLightPos(int x, int y, int z) {
        if (!PhotonLightPos.enabled) return new BlockPos(x, y, z);

        BlockPos pos = bons$photonC49HeldLightPos;

        // Example: two calls with (10, 64, -3) build one BlockPos and then reuse it; a third call
        // with (10, 65, -3) builds a new one and replaces the held one.
        if (pos != null && pos.m_123341_() == x && pos.m_123342_() == y && pos.m_123343_() == z) {
            PhotonLightPos.reused();
            return pos;
        }

        pos = new BlockPos(x, y, z);
        bons$photonC49HeldLightPos = pos;
        return pos;
    }
}
