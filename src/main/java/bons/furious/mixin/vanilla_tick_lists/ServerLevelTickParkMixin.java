/*
 * Wires the tick-park code into each ServerLevel. Once the constructor returns,
 * TickParkAttach.attach receives the level together with its block and fluid LevelTicks, its
 * ServerChunkCache and its entity manager. The level also holds a settable TickPark.Router. At the
 * start of every m_184102_ call for a LevelChunk, that router gets trigger with the chunk's
 * m_45588_() key. Nothing happens while no router is set.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkAttach;
import bons.furious.patch.vanilla_tick_lists.TickParkRouted;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerLevel.class, remap = false)
public abstract class ServerLevelTickParkMixin implements TickParkRouted {

    @Shadow @Final private LevelTicks<Block> f_8553_;

    @Shadow @Final private LevelTicks<Fluid> f_184047_;

    @Shadow @Final private ServerChunkCache f_8547_;

    @Shadow @Final private PersistentEntitySectionManager<Entity> f_143244_;

    @Unique private TickPark.Router bons$tickParkRouter;

    @Override
    public void bons$setTickParkRouter(TickPark.Router router) {
        bons$tickParkRouter = router;
    }

    /**
     * Injected at RETURN of the constructor, so all four shadowed final fields are already
     * assigned when attach reads them.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$attachTickPark(CallbackInfo info) {
        // The cast through Object is needed because the compiler does not treat the mixin class as
        // a ServerLevel.
        TickParkAttach.attach((ServerLevel) (Object) this, f_8553_, f_184047_, f_8547_, f_143244_);
    }

    /**
     * The HEAD placement triggers the router before the body of m_184102_ runs for the chunk.
     */
    @Inject(method = "m_184102_", at = @At("HEAD"))
    private void bons$chunkStartsTicking(LevelChunk chunk, CallbackInfo info) {
        TickPark.Router router = bons$tickParkRouter;
        if (router != null) {
            router.trigger(chunk.m_7697_().m_45588_());
        }
    }
}
