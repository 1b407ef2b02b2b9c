/*
 * Replaces three of the new Vector3f(Vector3fc) copies in TrailParticle$TailArray.renderInternal
 * with calls into PhotonTrailScratch. One copy is routed to normal and two are routed to up, and
 * each helper receives the vector that would have been copied. Whatever the helper returns is the
 * value renderInternal goes on to use in place of a freshly constructed vector.
 */
package bons.furious.mixin.photon_c49;

import bons.furious.patch.photon_c49.PhotonTrailScratch;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.lowdragmc.photon.client.gameobject.particle.TrailParticle$TailArray", remap = false)
public abstract class TrailTailArrayScratchMixin {

    /**
     * Ordinals count the matching constructor calls in the method from zero, so 3 is the fourth
     * such copy, 6 the seventh and 10 the eleventh. Adding or removing a copy earlier in the
     * method shifts which site each ordinal hits.
     */
    @Redirect(
            method = "renderInternal(Lcom/mojang/blaze3d/vertex/VertexConsumer;FLorg/joml/Vector3f;Lorg/joml/Vector4f;I)V",
            at = @At(value = "NEW", target = "(Lorg/joml/Vector3fc;)Lorg/joml/Vector3f;", ordinal = 3),
            require = 1,
            allow = 1,
            remap = false
    )
    private Vector3f bons$photonC49SegmentNormal(Vector3fc src) {
        return PhotonTrailScratch.normal(src);
    }

    @Redirect(
            method = "renderInternal(Lcom/mojang/blaze3d/vertex/VertexConsumer;FLorg/joml/Vector3f;Lorg/joml/Vector4f;I)V",
            at = @At(value = "NEW", target = "(Lorg/joml/Vector3fc;)Lorg/joml/Vector3f;", ordinal = 6),
            require = 1,
            allow = 1,
            remap = false
    )
    private Vector3f bons$photonC49SegmentUp(Vector3fc src) {
        return PhotonTrailScratch.up(src);
    }

    /**
     * Shares the up helper with the ordinal 6 site, so both sites get their vector from the same
     * PhotonTrailScratch method.
     */
    @Redirect(
            method = "renderInternal(Lcom/mojang/blaze3d/vertex/VertexConsumer;FLorg/joml/Vector3f;Lorg/joml/Vector4f;I)V",
            at = @At(value = "NEW", target = "(Lorg/joml/Vector3fc;)Lorg/joml/Vector3f;", ordinal = 10),
            require = 1,
            allow = 1,
            remap = false
    )
    private Vector3f bons$photonC49HeadUp(Vector3fc src) {
        return PhotonTrailScratch.up(src);
    }
}
