package bons.furious.patch.flywheel_workers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;

/**
 * Lets Flywheel's workers sleep with park/unpark instead of waiting on the work group's monitor.
 *
 * <p>Every worker has a slot, records its {@link Thread} and arms the slot before re-checking the
 * task queue, then parks for at most {@link #SAFETY_NANOS}. A publisher wakes one armed slot and only
 * uses the monitor notify while some thread is still waiting on the monitor.
 *
 * <p><b>Verification mode.</b> A worker that wakes by itself after the full safety interval is counted
 * in {@link #SHADOW_CHECKS}; if a task was queued at that point it is counted in
 * {@link #SHADOW_MISMATCHES} and logged for the first 20 occurrences.
 */
public final class FlywheelParking {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Only "false", in any case, turns parking off; an unset property leaves it on.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.flywheelWorkerParking", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.flywheelWorkerParking.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong PARKS = new AtomicLong();
    public static final AtomicLong WAKES = new AtomicLong();

    /** How long a worker may sleep on an empty queue before it checks for work by itself. */
    public static final long SAFETY_NANOS = 100_000_000;

    private static volatile boolean announced;

    private FlywheelParking() {
    }

    /** Per-work-group parking state. */
    public static final class Idle {

        /**
         * Created lazily on the first park; reset together with {@link #nextSlot} once the group has
         * stopped.
         */
        private final AtomicReference<Slots> slots = new AtomicReference<>();

        /** The next slot the group hands out, counting from 0. */
        private final AtomicInteger nextSlot = new AtomicInteger();

        /** Threads currently waiting on the monitor instead of parking on a slot. */
        final AtomicInteger monitorWaiters = new AtomicInteger();

        Slots slots(int threadCount) {
            Slots s = slots.get();
            if (s == null) {
                // compareAndSet makes concurrent first parks share one Slots; the loser reads the
                // winner's. There is at least one slot even for a thread count of 0.
                slots.compareAndSet(null, new Slots(Math.max(1, threadCount)));
                s = slots.get();
            }
            return s;
        }

        /** The slot for a worker, numbered from 0 in the order they ask. */
        public int assignSlot() {
            // Numbers keep growing. A worker whose number falls beyond the slot array falls back
            // to the monitor wait.
            return nextSlot.getAndIncrement();
        }
    }

    static final class Slots {

        /** Worker threads by slot, so a publisher can unpark them. */
        final Thread[] threads;

        /** 1 while the worker in that slot is about to park or parked and not woken since. */
        final AtomicIntegerArray armed;

        final AtomicInteger armedCount = new AtomicInteger();

        Slots(int size) {
            threads = new Thread[size];
            armed = new AtomicIntegerArray(size);
        }
    }

    /** View of the work group's fields these hooks use. */
    public interface Host {

        Idle bons$idle();

        Deque<Runnable> bons$taskQueue();

        AtomicBoolean bons$running();

        /** The group's configured thread count, bounding the slots to allocate. */
        int bons$threadCount();
    }

    /**
     * Wakes a worker for a new task. When parking is on, one armed slot is unparked and the monitor is
     * only notified while a thread waits on it; when off, the monitor is notified and any workers still
     * parked are woken.
     */
    public static void notifyWorkers(Host host, Object monitor, Operation<Void> original) {
        Idle idle = host.bons$idle();
        if (!enabled) {
            // With parking off, workers parked while it was on would otherwise sleep until the
            // safety timeout.
            original.call(monitor);
            Slots s = idle.slots.get();
            if (s != null && s.armedCount.get() > 0) {
                wakeAll(idle);
            }
            return;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: flywheel_worker_parking applies (Flywheel's workers sleep with park/unpark; a new task wakes one of them)");
        }
        wakeOne(idle);
        // Threads still waiting on the monitor are only reached by the original notify.
        if (idle.monitorWaiters.get() > 0) original.call(monitor);
    }

    /** Unparks one armed worker, if any. Returns whether one was woken. */
    static boolean wakeOne(Idle idle) {
        Slots s = idle.slots.get();
        // With nothing armed, returns without scanning.
        if (s == null || s.armedCount.get() <= 0) {
            return false;
        }
        int size = s.threads.length;
        for (int i = 0; i < size; i++) {
            // Only an armed slot is tried with a CAS.
            if (s.armed.get(i) != 1) continue;
            // CAS, so two publishers never both claim the same slot.
            if (s.armed.compareAndSet(i, 1, 0)) {
                // Only the CAS winner lowers the count, so armedCount stays equal to the number of
                // armed slots.
                s.armedCount.decrementAndGet();
                LockSupport.unpark(s.threads[i]);
                if (SHADOW) WAKES.incrementAndGet();
                return true;
            }
        }
        return false;
    }

    /** Wakes every armed worker. */
    public static void wakeAll(Idle idle) {
        Slots s = idle.slots.get();
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.threads.length; i++) {
            if (s.armed.get(i) == 1 && s.armed.compareAndSet(i, 1, 0)) {
                s.armedCount.decrementAndGet();
                LockSupport.unpark(s.threads[i]);
            }
        }
    }

    /** Runs the wrapped stop notify, then wakes every parked worker. */
    public static void stopNotify(Host host, Object monitor, Operation<Void> original) {
        // The monitor notify runs first, then the parked workers are woken, so both kinds of
        // waiter see the stop.
        original.call(monitor);
        wakeAll(host.bons$idle());
    }

    /** Resets the slots once the group is no longer running, so a restart numbers its workers from 0. */
    public static void afterStop(Host host) {
        // While the group is running, live workers keep their slots and numbers.
        if (host.bons$running().get()) {
            return;
        }
        Idle idle = host.bons$idle();
        // Slots and numbering are reset together, so the new Slots and the numbering both start
        // from 0.
        idle.slots.set(null);
        idle.nextSlot.set(0);
    }

    /**
     * Waits for work: parks on the worker's slot when parking is on and the slot is valid, otherwise
     * falls back to the wrapped monitor wait.
     */
    public static void park(Host host, int slot, Object monitor, Operation<Void> original) {
        Idle idle = host.bons$idle();
        Slots s = enabled ? idle.slots(host.bons$threadCount()) : null;
        if (s == null || slot < 0 || slot >= s.threads.length) {
            // Counted before the wait so that notifyWorkers keeps calling the monitor notify. The
            // finally lowers the count even if the wait throws.
            idle.monitorWaiters.incrementAndGet();
            try {
                original.call(monitor);
            } finally {
                idle.monitorWaiters.decrementAndGet();
            }
            return;
        }
        Deque<?> tasks = host.bons$taskQueue();
        AtomicBoolean running = host.bons$running();

        // Arm before re-checking the queue: a publisher enqueues and then reads the arm, so either
        // the task is seen here or the publisher sees the arm and unparks this thread.
        s.threads[slot] = Thread.currentThread();
        s.armed.set(slot, 1);
        s.armedCount.incrementAndGet();

        // A stopped group does not park.
        if (tasks.isEmpty() && running.get()) {
            long started = 0;
            if (SHADOW) {
                PARKS.incrementAndGet();
                started = System.nanoTime();
            }
            // The monitor is passed as the park blocker, which thread dumps report. The sleep
            // lasts at most SAFETY_NANOS, which is 100 ms.
            LockSupport.parkNanos(monitor, SAFETY_NANOS);
            // Clears the interrupt status so the next park does not return at once.
            Thread.interrupted();
            // True only when no publisher cleared the arm first, meaning the park ended by
            // timeout, interrupt or a spurious return.
            boolean selfWoke = disarm(s, slot);

            // The elapsed check leaves out early spurious returns, which say nothing about a lost
            // wake.
            if (SHADOW && selfWoke && System.nanoTime() - started >= SAFETY_NANOS) {
                // Not woken by a publisher within the full safety interval; a queued task now means
                // a lost wake.
                SHADOW_CHECKS.incrementAndGet();
                if (!tasks.isEmpty() && running.get()) {
                    long n = SHADOW_MISMATCHES.incrementAndGet();
                    if (n <= 20) {
                        LOGGER.warn("Bons and Furious: flywheel_worker_parking shadow mismatch #{}: a worker slept through a queued task until the safety timeout",
                                n);
                    }
                }
            }
            return;
        }

        // Work is queued or the group stopped: do not park, and clear the arm again.
        disarm(s, slot);
    }

    private static boolean disarm(Slots s, int slot) {
        // Loses to a publisher that cleared the arm first, so each arm is counted down exactly
        // once.
        if (s.armed.compareAndSet(slot, 1, 0)) {
            s.armedCount.decrementAndGet();
            return true;
        }
        return false;
    }

    /** Armed-slot count of {@code host}, or -1 without slots. Exposed for verification only. */
    public static int armedForTest(Host host) {
        Slots s = host.bons$idle().slots.get();
        // -1 tells missing slots apart from zero armed.
        return s == null ? -1 : s.armedCount.get();
    }

    /** Monitor waiters of {@code host}. Exposed for verification only. */
    public static int monitorWaitersForTest(Host host) {
        return host.bons$idle().monitorWaiters.get();
    }
}
