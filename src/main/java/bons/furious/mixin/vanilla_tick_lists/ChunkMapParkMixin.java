/*
 * Gives ChunkMap the TickParkChunkMap hooks. bons$visibleHolder returns the ChunkHolder from
 * m_140327_ for a long position as a plain Object. A settable TickPark.Router is told via
 * holdersChanged() whenever m_140324_ returns true; with no router set, that hook does nothing.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkChunkMap;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ChunkMap.class, remap = false)
public abstract class ChunkMapParkMixin implements TickParkChunkMap {

    /**
     * Null until bons$setTickParkRouter is called. It is read once into a local before use.
     */
    @Unique private TickPark.Router bons$tickParkRouter;

    @Shadow protected abstract ChunkHolder m_140327_(long pos);

    @Override
    public Object bons$visibleHolder(long position) {
        return m_140327_(position);
    }

    @Override
    public void bons$setTickParkRouter(TickPark.Router router) {
        bons$tickParkRouter = router;
    }

    @Inject(method = "m_140324_", at = @At("RETURN"))
    private void bons$holdersPromoted(CallbackInfoReturnable<Boolean> info) {
        TickPark.Router router = bons$tickParkRouter;

        // getReturnValueZ reads the boolean result of m_140324_; a false return leaves the router
        // untouched.
        if (router != null && info.getReturnValueZ()) {
            router.holdersChanged();
        }
    }
}
