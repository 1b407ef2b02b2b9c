/*
 * Gives TickingTracker a settable TickPark.Router. At the start of every m_7351_(position, level)
 * call, the router is triggered for that position when ChunkLevel.m_287283_(level) is true. A
 * level that fails that check, or a missing router, leaves the call untouched.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkRouted;

import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.TickingTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TickingTracker.class, remap = false)
public abstract class TickingTrackerParkMixin implements TickParkRouted {

    @Unique private TickPark.Router bons$tickParkRouter;

    @Override
    public void bons$setTickParkRouter(TickPark.Router router) {
        bons$tickParkRouter = router;
    }

    /**
     * At HEAD the router is triggered before the body of m_7351_ runs, so it acts on the call's
     * arguments.
     */
    @Inject(method = "m_7351_", at = @At("HEAD"))
    private void bons$levelChanged(long position, int level, CallbackInfo info) {
        TickPark.Router router = bons$tickParkRouter;

        if (router != null && ChunkLevel.m_287283_(level)) {
            router.trigger(position);
        }
    }
}
