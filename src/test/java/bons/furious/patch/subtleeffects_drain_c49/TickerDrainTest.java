/*
 * Tests TickerDrain.drain. On success it removes queued tickers from the ticker list in a single
 * pass and returns true. In every other case it returns false and the list is unchanged. Tickers
 * extend TickerDrainFlagMixin, which makes them SeTickerFlag instances that carry a drain flag.
 */
package bons.furious.patch.subtleeffects_drain_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.subtleeffects_drain_c49.TickerDrainFlagMixin;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TickerDrainTest {
    /** A ticker as the flag mixin makes every ticker. */
    static class Flagged extends TickerDrainFlagMixin {
    }

    /**
     * A ticker with its own equals and hashCode. A queue that holds one is refused.
     */
    static final class OwnEquals extends Flagged {
        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int hashCode() {
            return 1;
        }
    }

    static List<Object> tickers(int n) {
        List<Object> tickers = new ArrayList<>();
        for (int i = 0; i < n; i++) tickers.add(new Flagged());
        return tickers;
    }

    @Test
    void finishedTickersLeaveInOnePass() {
        List<Object> tickers = tickers(100);
        List<Object> queue = new ArrayList<>(tickers.subList(10, 50));
        List<Object> kept = new ArrayList<>(tickers.subList(0, 10));
        kept.addAll(tickers.subList(50, 100));

        // The queue holds indices 10 to 49. The list keeps the first 10 and the last 50 tickers,
        // in their order.
        assertTrue(TickerDrain.drain(tickers, queue));
        assertEquals(kept, tickers);
        // Every flag is down again after the pass.
        assertTrue(queue.stream().noneMatch(t -> ((SeTickerFlag) t).bons$seDrainC49Take()));
    }

    @Test
    void smallQueuesOtherListsAndOtherTickersKeepTheStockLoop() {
        List<Object> tickers = tickers(40);
        // Refused cases: a queue of 31, while 40 was accepted above; a LinkedList; the list
        // draining itself; a queue holding an OwnEquals ticker; and a queue holding a non-ticker.
        // None of them changes the 40 tickers.
        assertFalse(TickerDrain.drain(tickers, new ArrayList<>(tickers.subList(0, 31))));
        assertFalse(TickerDrain.drain(new LinkedList<>(tickers), new ArrayList<>(tickers)));
        assertFalse(TickerDrain.drain(tickers, tickers));
        List<Object> queue = new ArrayList<>(tickers.subList(0, 32));
        queue.add(new OwnEquals());
        assertFalse(TickerDrain.drain(tickers, queue));
        queue.set(32, "no ticker");
        assertFalse(TickerDrain.drain(tickers, queue));
        assertEquals(40, tickers.size());
    }
}
