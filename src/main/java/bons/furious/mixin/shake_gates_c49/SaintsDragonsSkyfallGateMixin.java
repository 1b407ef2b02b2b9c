/*
 * Wraps the call in the Ignivorus skyfall screen effect's sample method that gets an Iterable from
 * the ClientLevel, and routes it through ShakeGates49.renderList with the original call passed as
 * an Operation.
 */
package bons.furious.mixin.shake_gates_c49;

import bons.furious.patch.shake_gates_c49.ShakeGates49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Gates sample(F)[F in IgnivorusSkyfallScreenEffects */
@Mixin(targets = "com.leon.saintsdragons.client.camera.IgnivorusSkyfallScreenEffects", remap = false)
public abstract class SaintsDragonsSkyfallGateMixin {

    /**
     * Exactly one matching call must be found, or mixin setup fails.
     */
    @WrapOperation(
            method = "sample(F)[F",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_104735_()Ljava/lang/Iterable;"),
            require = 1, allow = 1
    )
    private static Iterable bons$renderList(final ClientLevel level, final Operation<Iterable> original) {
        return ShakeGates49.renderList(level, original);
    }
}
