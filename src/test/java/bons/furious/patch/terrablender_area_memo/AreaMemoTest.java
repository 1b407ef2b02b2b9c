/*
 * Tests AreaMemo, which keeps a long value per area id and (x, z) coordinate for the calling
 * thread, with Long.MIN_VALUE meaning nothing is kept. newId gives distinct ids, and a kept value
 * answers only its own area and coordinate. The same lookup from another thread finds nothing.
 */
package bons.furious.patch.terrablender_area_memo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class AreaMemoTest {
    @Test
    void aKeptValueAnswersItsAreaAndCoordinateOnItsThreadOnly() throws InterruptedException {
        int area = AreaMemo.newId();
        int other = AreaMemo.newId();
        assertNotEquals(area, other);
        AreaMemo.keep(area, 1, -1, 7);
        assertEquals(7, AreaMemo.lookup(area, 1, -1));
        assertEquals(Long.MIN_VALUE, AreaMemo.lookup(area, 2, 2));
        assertEquals(Long.MIN_VALUE, AreaMemo.lookup(other, 1, -1));
        // z = -1 does not spill into x: (0, -1) is another key.
        assertEquals(Long.MIN_VALUE, AreaMemo.lookup(area, 0, -1));

        AtomicLong elsewhere = new AtomicLong();
        // join makes the other thread's result visible here before the check.
        Thread thread = new Thread(() -> elsewhere.set(AreaMemo.lookup(area, 1, -1)));
        thread.start();
        thread.join();
        assertEquals(Long.MIN_VALUE, elsewhere.get());
    }
}
