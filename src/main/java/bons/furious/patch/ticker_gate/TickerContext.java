package bons.furious.patch.ticker_gate;

/**
 * What a level remembers of its block entity tick loop, implemented on {@code Level} by
 * {@code LevelTickerContextMixin}: the ticker being ticked and the thread that ticks it.
 */
public interface TickerContext {
    /** The ticker stored last by the tick loop, or null once cleared. */
    Object bons$tickerContext();

    /** The thread that stored the ticker. */
    Thread bons$tickerThread();

    /** Forgets the ticker; the thread stays until the next store. */
    void bons$clearTickerContext();
}
