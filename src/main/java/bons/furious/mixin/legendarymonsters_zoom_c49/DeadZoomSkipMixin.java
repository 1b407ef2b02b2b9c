/*
 * Wraps the max-zoom invoker call in Legendary Monsters' camera-angle handler, so DeadZoom.skip
 * decides on each call whether the real camera method runs.
 */
package bons.furious.mixin.legendarymonsters_zoom_c49;

import bons.furious.patch.legendarymonsters_zoom_c49.DeadZoom;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.miauczel.legendary_monsters.client.event.ClientEvent;
import net.miauczel.legendary_monsters.mixin.CameraInvoker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Skips the `getMaxZoom` call in `setDynamicZoom` and uses 0.0 instead when
// DeadZoom says so; otherwise the original call runs.
@Mixin(value = ClientEvent.class, remap = false)
public abstract class DeadZoomSkipMixin {

    /**
     * The invoker and fov argument of the wrapped call are received so the original can be
     * replayed unchanged when no skip is wanted.
     */
    @WrapOperation(method = "setDynamicZoom(Lnet/minecraftforge/client/event/ViewportEvent$ComputeCameraAngles;)V", at = @At(value = "INVOKE", target = "Lnet/miauczel/legendary_monsters/mixin/CameraInvoker;legendaryMonsters$invokeGetMaxZoom(D)D"), require = 1, allow = 1)
    private static double bons$skipDiscardedMaxZoom(CameraInvoker invoker, double fov, Operation<Double> original) {
        // skip is asked first; when it returns true the invoker is never called and setDynamicZoom
        // continues with 0.0 as the max zoom.
        return DeadZoom.skip() ? 0.0 : original.call(invoker, fov);
    }
}
