package bons.furious.mixin.ticker_gate;

import bons.furious.patch.ticker_gate.TickerContext;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Implements {@link TickerContext} on {@link Level} by capturing the TickingBlockEntity stored
 * in local slot 3 of the block entity tick loop, plus the thread that stored it.
 */
@Mixin(value = Level.class, remap = false)
public abstract class LevelTickerContextMixin implements TickerContext {

    @Unique private Object bons$tickerContext;
    @Unique private Thread bons$tickerThread;

    /**
     * This fires on every store to local slot 3 in m_46463_. Any value stored there later in the
     * method also overwrites the captured context.
     */
    @ModifyVariable(
            method = "m_46463_",
            at = @At(value = "STORE"),
            index = 3)
    private TickingBlockEntity bons$loopTicker(TickingBlockEntity ticker) {
        // every ticker refreshes both fields
        bons$tickerContext = ticker;
        // The thread is kept beside the ticker so a reader can check it against its own thread
        // before trusting the context.
        bons$tickerThread = Thread.currentThread();
        return ticker;
    }

    @Override public Object bons$tickerContext() { return bons$tickerContext; }
    @Override public Thread bons$tickerThread() { return bons$tickerThread; }
    /**
     * Only the ticker is cleared. The thread field keeps its old value until the next store
     * overwrites it.
     */
    @Override public void bons$clearTickerContext() { bons$tickerContext = null; }
}
