/*
 * Hooks LevelTicks so an attached TickPark.Parked can act on the LongPredicate results seen during
 * m_193216_, sharing the level's f_193203_ Long2LongMap with it. Before each walk,
 * Parked.beforeWalk gets that map. Each test result is returned unchanged, while a failed test
 * parks its position, or in SHADOW mode every result goes to shadowVisit. Adding a chunk container
 * unparks its key at once, and removing a container or rescheduling a tick forgets the key. When
 * no Parked is set, every hook does nothing.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkHost;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.util.function.LongPredicate;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelTicks.class, remap = false)
public abstract class LevelTicksParkMixin implements TickParkHost {

    @Shadow @Final private Long2LongMap f_193203_;

    /**
     * Set through bons$setTickPark. Each hook reads it once into a local and skips its work when
     * it is null.
     */
    @Unique private TickPark.Parked bons$tickPark;

    @Override
    public TickPark.Parked bons$tickPark() {
        return bons$tickPark;
    }

    @Override
    public void bons$setTickPark(TickPark.Parked parked) {
        bons$tickPark = parked;
    }

    @Inject(method = "m_193216_", at = @At("HEAD"))
    private void bons$unparkChanged(long position, CallbackInfo info) {
        TickPark.Parked parked = bons$tickPark;
        if (parked != null) {
            parked.beforeWalk(f_193203_);
        }
    }

    @Redirect(
        method = "m_193216_",
        at = @At(value = "INVOKE", target = "Ljava/util/function/LongPredicate;test(J)Z")
    )
    private boolean bons$tickCheck(LongPredicate ticking, long position) {
        // The real predicate always decides, and its answer is returned unchanged whatever Parked
        // does with it.
        boolean allow = ticking.test(position);
        TickPark.Parked parked = bons$tickPark;

        if (parked != null) {
            // SHADOW is checked first, so in that mode park is never called, even for a failed
            // test.
            if (TickPark.SHADOW) {
                parked.shadowVisit(position, allow, f_193203_);
            } else if (!allow) {
                parked.park(position, f_193203_);
            }
        }

        return allow;
    }

    @Inject(method = "m_193231_", at = @At("HEAD"))
    private void bons$beforeAddContainer(ChunkPos pos, LevelChunkTicks<?> ticks, CallbackInfo info) {
        TickPark.Parked parked = bons$tickPark;
        if (parked != null) {
            // Runs at HEAD, so the key from pos.m_45588_() is unparked before the body of
            // m_193231_ runs.
            parked.unparkNow(f_193203_, pos.m_45588_());
        }
    }

    @Inject(method = "m_193229_", at = @At("HEAD"))
    private void bons$beforeRemoveContainer(ChunkPos pos, CallbackInfo info) {
        TickPark.Parked parked = bons$tickPark;
        if (parked != null) {
            parked.forget(pos.m_45588_());
        }
    }

    @Inject(method = "m_193279_", at = @At("HEAD"))
    private void bons$beforeReschedule(ScheduledTick<?> tick, CallbackInfo info) {
        TickPark.Parked parked = bons$tickPark;
        if (parked != null) {
            // The tick's f_193377_ goes through ChunkPos.m_151388_ to give the key passed to
            // forget.
            parked.forget(ChunkPos.m_151388_(tick.f_193377_()));
        }
    }
}
