/*
 * Tests KonkreteLazyStart, which holds a volume thread unstarted until the first clipRegistered
 * call and then starts it. The second call must not start it again, since starting a thread twice
 * throws. Switched off, holdOrStart starts the thread at once.
 */
package bons.furious.patch.konkrete_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class KonkreteLazyStartTest {
    @Test
    void theVolumeThreadStartsWithTheFirstClip() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread thread = new Thread(ran::countDown);
        KonkreteLazyStart.holdOrStart(thread);
        // Holding leaves the thread in the NEW state until a clip is registered.
        assertEquals(Thread.State.NEW, thread.getState());
        KonkreteLazyStart.clipRegistered();
        KonkreteLazyStart.clipRegistered();
        // The wait is capped at 5 seconds, and the count of zero proves the thread ran.
        ran.await(5, TimeUnit.SECONDS);
        assertEquals(0, ran.getCount());
    }

    @Test
    void switchedOffTheThreadStartsAtOnce() throws Exception {
        KonkreteLazyStart.enabled = false;
        try {
            Thread thread = new Thread(() -> { });
            KonkreteLazyStart.holdOrStart(thread);
            // The join is capped at 5 seconds, after which the thread must already have finished.
            thread.join(5000);
            assertEquals(Thread.State.TERMINATED, thread.getState());
        } finally {
            KonkreteLazyStart.enabled = true;
        }
    }
}
