/*
 * Tests FlywheelParking, which lets workers park in numbered slots and lets a new task wake one
 * parked worker directly, calling the wrapped monitor notify only when a worker waits on the
 * monitor. The Host gives the shared idle state, the task queue, the running flag and a thread
 * count of two. A worker whose slot is 2 or above falls back to the wrapped wait. armedForTest and
 * monitorWaitersForTest read counts from the idle state.
 */
package bons.furious.patch.flywheel_workers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class FlywheelParkingTest {
    private final AtomicInteger notified = new AtomicInteger();
    /**
     * The wrapped notify, which counts calls. The tests also pass it as the wrapped wait, so a
     * fallback wait counts here too.
     */
    private final Operation<Void> notify = args -> {
        notified.incrementAndGet();
        return null;
    };
    private final Object monitor = new Object();
    private final Host host = new Host();

    static final class Host implements FlywheelParking.Host {
        /**
         * One idle state for the host, shared by the parking worker thread and the notifying test
         * thread.
         */
        final FlywheelParking.Idle idle = new FlywheelParking.Idle();
        final Deque<Runnable> tasks = new ArrayDeque<>();
        final AtomicBoolean running = new AtomicBoolean(true);

        public FlywheelParking.Idle bons$idle() {
            return idle;
        }

        public Deque<Runnable> bons$taskQueue() {
            return tasks;
        }

        public AtomicBoolean bons$running() {
            return running;
        }

        /**
         * Two threads give slots 0 and 1, so slot 2 lies beyond them.
         */
        public int bons$threadCount() {
            return 2;
        }
    }

    @Test
    void aNewTaskUnparksOneParkedWorker() throws Exception {
        // The worker takes its slot from assignSlot and parks, and the loop spins until that slot
        // is armed.
        Thread worker = new Thread(() -> FlywheelParking.park(host, host.idle.assignSlot(), monitor, notify));
        worker.start();
        while (FlywheelParking.armedForTest(host) != 1) Thread.onSpinWait();
        // A parked worker is woken without the monitor: the armed count drops to 0, the worker
        // ends, and notify is never called.
        FlywheelParking.notifyWorkers(host, monitor, notify);
        assertEquals(0, FlywheelParking.armedForTest(host));
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertEquals(0, notified.get());
    }

    @Test
    void aWorkerBeyondTheSlotsWaitsOnTheMonitorAndIsNotified() {
        AtomicInteger waiting = new AtomicInteger();
        // Slot 2 is beyond the slots, so park runs the wrapped wait. Inside it one monitor waiter
        // is counted, and notifyWorkers reaches the monitor notify.
        FlywheelParking.park(host, 2, monitor, args -> {
            waiting.set(FlywheelParking.monitorWaitersForTest(host));
            FlywheelParking.notifyWorkers(host, monitor, notify);
            return null;
        });
        assertEquals(1, waiting.get());
        assertEquals(1, notified.get());
        // With the waiter gone, a further notifyWorkers has nobody to notify, so notified stays at
        // 1.
        assertEquals(0, FlywheelParking.monitorWaitersForTest(host));
        FlywheelParking.notifyWorkers(host, monitor, notify);
        assertEquals(1, notified.get());
    }

    @Test
    void queuedWorkOrAStoppedGroupIsNotParkedOn() {
        // Queued work, and then a stopped group, each make park return at once without arming a
        // slot.
        host.tasks.add(() -> { });
        FlywheelParking.park(host, 0, monitor, notify);
        host.tasks.clear();
        host.running.set(false);
        FlywheelParking.park(host, 1, monitor, notify);
        assertEquals(0, FlywheelParking.armedForTest(host));
        // stopNotify calls the monitor notify once. After afterStop the armed count reads -1, and
        // slot assignment starts again from 0.
        FlywheelParking.stopNotify(host, monitor, notify);
        FlywheelParking.afterStop(host);
        assertEquals(1, notified.get());
        assertEquals(-1, FlywheelParking.armedForTest(host));
        assertEquals(0, host.idle.assignSlot());
    }

    @Test
    void withParkingOffTheMonitorIsUsedAndParkedWorkersAreWoken() throws Exception {
        Thread worker = new Thread(() -> FlywheelParking.park(host, 0, monitor, notify));
        worker.start();
        while (FlywheelParking.armedForTest(host) != 1) Thread.onSpinWait();
        // With parking off, notifyWorkers still wakes the parked worker and also calls notify.
        // park then uses the wrapped wait, which makes two calls in all.
        FlywheelParking.enabled = false;
        try {
            FlywheelParking.notifyWorkers(host, monitor, notify);
            assertEquals(0, FlywheelParking.armedForTest(host));
            FlywheelParking.park(host, 0, monitor, notify);
            assertEquals(2, notified.get());
        } finally {
            FlywheelParking.enabled = true;
        }
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
