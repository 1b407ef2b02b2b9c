/*
 * Checks TickerCompaction.Marks, which lets a walk over an ArrayList of tickers mark elements for
 * removal and then cuts them all in one pass in finish(). walk() runs start, remove and finish in
 * order, and calls beforeCut between the walk and the cut so a test can observe or change the
 * list. Other list types and the off switch make removals happen at once. If the list changes
 * before the cut, removal falls back to identity and counts FALLBACKS.
 */
package bons.furious.patch.vanilla_tick_lists;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TickerCompactionTest {
    /** Walks the list as Level.m_46463_ does, removing the elements the test names. */
    static void walk(TickerCompaction.Marks marks, List<String> tickers, List<String> removed, Runnable beforeCut) {
        // Removals go through marks.remove rather than it.remove, so Marks decides whether to
        // remove now or at the cut.
        for (Iterator<String> it = marks.start(tickers); it.hasNext(); ) {
            if (removed.contains(it.next())) {
                marks.remove(it);
            }
        }
        beforeCut.run();
        marks.finish();
    }

    @Test
    void removedTickersLeaveTheListInOneCut() {
        TickerCompaction.Marks marks = new TickerCompaction.Marks();
        List<String> tickers = new ArrayList<>(List.of("a", "b", "c", "d", "e", "f"));

        // The size is still 6 before finish, which shows that no element left during the walk.
        walk(marks, tickers, List.of("b", "d"), () -> assertEquals(6, tickers.size()));
        assertEquals(List.of("a", "c", "e", "f"), tickers);
        // After finish the Marks holds nothing, and the same instance then serves a second walk.
        assertEquals(0, marks.kept());

        walk(marks, tickers, List.of("a", "f"), () -> { });
        assertEquals(List.of("c", "e"), tickers);
    }

    @Test
    void aListChangedBeforeTheCutLosesTheRemovedTickersByIdentity() {
        TickerCompaction.Marks marks = new TickerCompaction.Marks();
        List<String> tickers = new ArrayList<>(List.of("a", "b", "c"));
        long fallbacks = TickerCompaction.FALLBACKS.get();

        // The insert at index 0 shifts every position, so "b" is removed by identity instead, and
        // the fallback is counted once.
        walk(marks, tickers, List.of("b"), () -> tickers.add(0, "new"));
        assertEquals(List.of("new", "a", "c"), tickers);
        assertEquals(fallbacks + 1, TickerCompaction.FALLBACKS.get());
    }

    @Test
    void otherListsOrOffRemoveAtOnce() {
        TickerCompaction.Marks marks = new TickerCompaction.Marks();
        List<String> linked = new LinkedList<>(List.of("a", "b", "c"));
        // A LinkedList is not compacted: "b" is already gone before the cut.
        walk(marks, linked, List.of("b"), () -> assertEquals(List.of("a", "c"), linked));

        // enabled is static; with it off even an ArrayList loses elements during the walk, and
        // finally restores it.
        TickerCompaction.enabled = false;
        try {
            List<String> plain = new ArrayList<>(List.of("a", "b", "c"));
            walk(marks, plain, List.of("a"), () -> assertEquals(List.of("b", "c"), plain));
        } finally {
            TickerCompaction.enabled = true;
        }
    }
}
