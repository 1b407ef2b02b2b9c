/*
 * Tests AtlLean, which wraps calls of the patched code through MixinExtras Operations. It leaves
 * out the explicit garbage collections on crash reports and world close, gives a dead weak
 * reference a hash of its own identity, and still runs the clearing and report-task operations it
 * wraps. gcSkip and spread are static switches that each test flips and restores in a finally
 * block.
 */
package bons.furious.patch.alltheleaks_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class AtlLeanTest {
    @Test
    void theExplicitGcsOfCrashReportsAndServerCloseAreLeftOut() {
        AtomicInteger gcs = new AtomicInteger();
        // The operation counts each call and answers true, so a false result shows it was never
        // called.
        Operation<Boolean> gc = args -> gcs.incrementAndGet() > 0;
        assertFalse(AtlLean.crashReportGc(gc));
        assertFalse(AtlLean.worldCloseGc(gc));
        assertEquals(0, gcs.get());
        AtlLean.gcSkip = false;
        try {
            // With gcSkip off, worldCloseGc runs the operation and passes on its true.
            assertTrue(AtlLean.worldCloseGc(gc));
        } finally {
            AtlLean.gcSkip = true;
        }
        assertEquals(1, gcs.get());
    }

    @Test
    void aDeadReferenceHashesByItsOwnIdentity() {
        Object referent = new Object();
        WeakReference<Object> live = new WeakReference<>(referent), dead = new WeakReference<>(null);
        // For a reference whose referent is alive, the given hash of 7 comes back unchanged.
        assertEquals(7, AtlLean.spreadDead(7, live));
        // For a reference with a null referent, the given 0 is replaced by System.identityHashCode
        // of the reference object itself.
        assertEquals(System.identityHashCode(dead), AtlLean.spreadDead(0, dead));
        AtlLean.spread = false;
        try {
            assertEquals(0, AtlLean.spreadDead(0, dead));
        } finally {
            AtlLean.spread = true;
        }
    }

    @Test
    void theClearingAndTheReportTasksRunAsBefore() {
        AtomicInteger runs = new AtomicInteger();
        Operation<Void> original = args -> {
            runs.incrementAndGet();
            return null;
        };
        ReportTaskView task = new ReportTaskView() {
            public String bons$atlName() {
                return "leaks";
            }

            public int bons$atlInterval() {
                return 20;
            }

            public int bons$atlLastRun() {
                return 0;
            }

            public boolean bons$atlStopped() {
                return false;
            }
        };
        // The task is registered under "leaks" before runTask, and the count of 2 shows that
        // worldCloseClear and runTask each called original once.
        AtlLean.captureTasks(Map.of("leaks", task));
        AtlLean.worldCloseClear(original);
        AtlLean.runTask(task, () -> { }, AtlLean.tasks(), 20, original);
        assertEquals(2, runs.get());
    }
}
