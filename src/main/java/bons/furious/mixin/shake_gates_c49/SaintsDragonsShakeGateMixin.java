/*
 * Redirects the one ClientLevel entity query that the Saints Dragons client handler makes while
 * computing camera angles, so the list it gets back is produced by ShakeGates49.scanShakesScreen.
 * The call's level, class, box and predicate are handed over together with the original query,
 * wrapped as an Operation the helper can invoke.
 */
package bons.furious.mixin.shake_gates_c49;

import bons.furious.patch.shake_gates_c49.ShakeGates49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Gates onComputeCamera(Lnet/minecraftforge/client/event/ViewportEvent$ComputeCameraAngles;)V in ClientEventHandler */
@Mixin(targets = "com.leon.saintsdragons.forge.client.event.ClientEventHandler", remap = false)
public abstract class SaintsDragonsShakeGateMixin {

    /**
     * Both require and allow are 1, so mixin setup fails unless exactly one matching call in
     * onComputeCamera is wrapped.
     */
    @WrapOperation(
            method = "onComputeCamera(Lnet/minecraftforge/client/event/ViewportEvent$ComputeCameraAngles;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_6443_(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"),
            require = 1, allow = 1
    )
    private static java.util.List bons$shakeScan(final ClientLevel level, final Class<?> type, final AABB aabb, final Predicate<?> predicate, final Operation<List> original) {
        return ShakeGates49.scanShakesScreen(level, type, aabb, predicate, original);
    }
}
