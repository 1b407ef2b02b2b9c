/*
 * Adds a change counter and a memo slot to TickingTracker for TickingLevels.Tracker. The counter
 * changes only around the level-write method. bons$lookup forwards to the tracker's own per-chunk
 * method, so callers outside the class can reach it. The memo is an untyped Object that
 * TickingLevels stores and reads back.
 */
package bons.furious.mixin.vanilla;

import bons.furious.patch.vanilla.TickingLevels;

import net.minecraft.server.level.TickingTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TickingTracker.class, remap = false)
public abstract class TickingTrackerVersionMixin implements TickingLevels.Tracker {

    /**
     * Starts at 0 and rises by two per completed write, so it stays even between writes, even
     * through overflow. For example, 2147483647 plus one wraps to -2147483648, which is still
     * even.
     */
    @Unique
    private int bons$version;

    /**
     * volatile, so a value stored by one thread is seen by the next read of bons$memo from any
     * thread.
     */
    @Unique
    private volatile Object bons$memo;

    @Shadow
    protected abstract int m_6172_(long chunk);

    @Override
    public int bons$version() {
        return bons$version;
    }

    @Override
    public Object bons$memo() {
        return bons$memo;
    }

    @Override
    public void bons$memo(final Object value) {
        bons$memo = value;
    }

    @Override
    public int bons$lookup(final long chunk) {
        return m_6172_(chunk);
    }

    // The version is bumped before and after every level write, so it is odd while a write is in progress.
    @Inject(method = "m_7351_", at = @At("HEAD"))
    private void bons$beforeWrite(final long chunk, final int level, final CallbackInfo ci) {
        ++bons$version;
    }

    @Inject(method = "m_7351_", at = @At("RETURN"))
    private void bons$afterWrite(final long chunk, final int level, final CallbackInfo ci) {
        ++bons$version;
    }

}
