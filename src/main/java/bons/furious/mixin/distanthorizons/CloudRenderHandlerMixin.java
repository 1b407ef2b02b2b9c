/*
 * Swaps the shouldCloudBeCulled call inside preRender for its own test. It reads the cloud's
 * instance offsets and width through CloudParamsAccessor and writes four corners into the
 * handler's cullingCorners array. Each corner is measured against the camera twice: by horizontal
 * distance against a threshold from the LOD render radius, and by the sign of a dot product with
 * the normalised look vector. The array is overwritten on each call.
 */
package bons.furious.mixin.distanthorizons;

import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.render.renderer.CloudRenderHandler;
import com.seibel.distanthorizons.core.util.math.DhVec3d;
import com.seibel.distanthorizons.core.util.math.DhVec3f;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper;
import com.seibel.distanthorizons.coreapi.util.MathUtil;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces DH's cloud culling check. Clouds at or next to the camera's own cloud instance are never
 * culled; any other cloud is culled when all four of its corners are beyond the culling distance,
 * or when none of them lies in front of the view direction.
 */
@Mixin(value = CloudRenderHandler.class, remap = false)
public abstract class CloudRenderHandlerMixin {
    /**
     * Indices 0 to 3 of cullingCorners are written below, and the loop reads every element of the
     * array.
     */
    @Shadow @Final private static IMinecraftRenderWrapper MC_RENDER;
    @Shadow @Final private DhVec3d[] cullingCorners;

    /** Horizontal distance between two points; the vertical component is ignored. */
    @Unique
    private static double ac$flatDistance(final DhVec3d a, final DhVec3d b) {
        final double dx = a.x - b.x;
        // With dy fixed at zero, height never affects the distance; e.g. dx 3 and dz 4 give 5.
        final double dy = 0.0;
        final double dz = a.z - b.z;
        return Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0) + Math.pow(dz, 2.0));
    }

    /** Dot product of the look vector with the normalised direction from the camera to a corner. */
    @Unique
    private static float ac$cornerDot(final DhVec3f look, final DhVec3d corner, final DhVec3d cam) {
        float vx = (float) (corner.x - cam.x);
        float vy = (float) (corner.y - cam.y);
        float vz = (float) (corner.z - cam.z);
        // A subclass of DhVec3f goes through its own normalize and dotProduct; a plain DhVec3f
        // takes the inlined path below.
        final boolean exact = look.getClass() != DhVec3f.class;
        if (exact) {
            final DhVec3f v = new DhVec3f(vx, vy, vz);
            v.normalize();
            return look.dotProduct(v);
        }
        final float lengthSquared = vx * vx + vy * vy + vz * vz;
        // A corner almost at the camera (squared length below 1e-5) is left unnormalised, so its
        // dot product stays near zero instead of dividing by a tiny length.
        final boolean tooShort = lengthSquared < 1.0E-5;
        if (!tooShort) {
            final float invsqrt = MathUtil.fastInvSqrt(lengthSquared);
            vx *= invsqrt;
            vy *= invsqrt;
            vz *= invsqrt;
        }
        // The caller uses only the sign: a positive value means the corner lies less than 90
        // degrees from the view direction.
        return look.x * vx + look.y * vy + look.z * vz;
    }

    /**
     * Every culling decision at this call site in preRender comes from here; the original
     * shouldCloudBeCulled is not invoked.
     */
    @Redirect(
        method = "preRender",
        at = @At(
            value = "INVOKE",
            target = "Lcom/seibel/distanthorizons/core/render/renderer/CloudRenderHandler;shouldCloudBeCulled(FFFLcom/seibel/distanthorizons/core/render/renderer/CloudRenderHandler$CloudParams;)Z"
        )
    )
    private boolean bons$shouldCloudBeCulled(final CloudRenderHandler handler,
                                             final float cloudUnitScaleXInBlocks,
                                             final float cloudUnitScaleYInBlocks,
                                             final float cloudUnitScaleZInBlocks,
                                             @Coerce
                                             final Object p) {
        // @Coerce lets the parameter be declared as Object; the cast succeeds only if
        // CloudParamsAccessor is applied to the actual parameter class.
        final var cloudParams = (CloudParamsAccessor) p;

        // The camera's own cloud instance and its neighbours are never culled
        if (cloudParams.bons$instanceOffsetX() >= -1 && cloudParams.bons$instanceOffsetX() <= 1
                && cloudParams.bons$instanceOffsetZ() >= -1 && cloudParams.bons$instanceOffsetZ() <= 1)
        {
            return false;
        }

        // The scale arguments serve as the origin corner; the other three add widthInBlocks along
        // z, x, or both, all at the same height.
        cullingCorners[0].x = cloudUnitScaleXInBlocks;
        cullingCorners[0].y = cloudUnitScaleYInBlocks;
        cullingCorners[0].z = cloudUnitScaleZInBlocks;

        cullingCorners[1].x = cloudUnitScaleXInBlocks;
        cullingCorners[1].y = cloudUnitScaleYInBlocks;
        cullingCorners[1].z = cloudUnitScaleZInBlocks + cloudParams.bons$widthInBlocks();

        cullingCorners[2].x = cloudUnitScaleXInBlocks + cloudParams.bons$widthInBlocks();
        cullingCorners[2].y = cloudUnitScaleYInBlocks;
        cullingCorners[2].z = cloudUnitScaleZInBlocks;

        cullingCorners[3].x = cloudUnitScaleXInBlocks + cloudParams.bons$widthInBlocks();
        cullingCorners[3].y = cloudUnitScaleYInBlocks;
        cullingCorners[3].z = cloudUnitScaleZInBlocks + cloudParams.bons$widthInBlocks();

        final DhVec3d cameraExactPos = MC_RENDER.getCameraExactPosition();
        final DhVec3f lookAtVector = MC_RENDER.getLookAtVector();
        // With both vectors at unit length the dot product is the cosine of the angle between
        // them, about 1 straight ahead and -1 directly behind.
        lookAtVector.normalize();

        // LOD render radius in chunks (at least 256), converted to blocks and padded by half
        final double CULLING_DIST_THRESHOLD =
            Math.max(Config.Client.Advanced.Graphics.Quality.lodChunkRenderDistanceRadius.get(), 256)
                * 16 * 1.5;

        // Both flags start true and any one corner clears each. Worked threshold: a radius of 128
        // chunks is raised to 256, giving 256 * 16 * 1.5 = 6144 blocks.
        boolean outsideDist = true;
        boolean allBehind = true;

        for (int i = 0; i < cullingCorners.length; i++) {
            final DhVec3d cullingCorner = cullingCorners[i];

            if (ac$flatDistance(cullingCorner, cameraExactPos) <= CULLING_DIST_THRESHOLD) {
                outsideDist = false;
            }

            // Strictly greater than zero, so a corner exactly perpendicular to the view counts as
            // behind.
            if (ac$cornerDot(lookAtVector, cullingCorner, cameraExactPos) > 0.0F) {
                allBehind = false;
            }
        }

        // Either condition alone culls, so a cloud within range but wholly behind the camera is
        // still culled.
        return outsideDist || allBehind;
    }
}
