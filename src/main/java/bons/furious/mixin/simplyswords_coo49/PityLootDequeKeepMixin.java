/*
 * Guards both ThreadLocal.remove calls inside PityLootContext.take. With PityLootDeque.enabled
 * false they run as before; with it true they are skipped, so the thread's value stays set after
 * take.
 */
package bons.furious.mixin.simplyswords_coo49;

import bons.furious.patch.simplyswords_coo49.PityLootDeque;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.sweenus.simplyswords.loot.PityLootContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** While PityLootDeque is enabled, take() no longer removes the ThreadLocal, so the deque is kept for reuse. */
@Mixin(value = PityLootContext.class, remap = false)
public abstract class PityLootDequeKeepMixin {

    /**
     * require and allow of 2 demand that exactly two remove calls in take are wrapped.
     */
    @WrapOperation(
            method = "take",
            at = @At(value = "INVOKE", target = "Ljava/lang/ThreadLocal;remove()V"),
            require = 2, allow = 2
    )
    private static void bons$keepEmptyPityDeque(final ThreadLocal<?> stack, final Operation<Void> original) {
        if (!PityLootDeque.enabled) {
            original.call(stack);
        }
    }
}
