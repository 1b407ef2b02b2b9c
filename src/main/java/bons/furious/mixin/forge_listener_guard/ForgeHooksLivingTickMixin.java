/*
 * Sends the single IEventBus.post in ForgeHooks.onLivingTick through GuardedDispatch under the
 * LIVING_TICK site. Its boolean is returned to onLivingTick in place of post's own result.
 */
package bons.furious.mixin.forge_listener_guard;

import bons.furious.patch.forge_listener_guard.GuardedDispatch;
import bons.furious.patch.forge_listener_guard.Sites;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** The LivingTickEvent post of ForgeHooks.onLivingTick goes through the guarded dispatcher. */
@Mixin(targets = "net.minecraftforge.common.ForgeHooks", remap = false)
public abstract class ForgeHooksLivingTickMixin {
    /**
     * Static to match the static target. With require = 0 the game still loads if this call site
     * cannot be found, and the post then runs unguarded.
     */
    @WrapOperation(method = "onLivingTick", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"), require = 0)
    private static boolean bons$onLivingTick(IEventBus bus, Event event, Operation<Boolean> original) {
        return GuardedDispatch.post(Sites.LIVING_TICK, bus, event, original);
    }
}
