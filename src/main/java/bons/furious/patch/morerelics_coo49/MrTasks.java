/*
 * Guards More Relics' delayed-task list in two ways. passIterator replaces the list's iterator for
 * each pass: random-access lists get a Pass bounded to the size seen at creation, and other lists
 * are copied first. Either way, tasks appended mid-pass wait for the next pass. install registers
 * onServerStopped on the Forge bus once. That handler clears DelayedTaskManager.tasks, adds the
 * count to dropped and resets TwinFangs.inDualStrike through a setter looked up on first use.
 */
package bons.furious.patch.morerelics_coo49;

import com.blorb.morerelics.helper.DelayedTaskManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes More Relics' delayed-task iteration safe against tasks added during the pass: a pass reads
 * the list's size before it walks, so tasks appended afterwards are left for the next pass. On
 * server stop the pending task list is emptied and {@code TwinFangs.inDualStrike} is reset.
 */
public final class MrTasks {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Emergency local disable: {@code -Dbons_and_furious.morerelicsDelayedTaskSafety=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.morerelicsDelayedTaskSafety", "true"));

    /** Set once the server-stop listener is registered. */
    public static volatile boolean installed;

    /** Cumulative tasks dropped because the server stopped while they were pending. */
    public static long dropped;

    private static volatile boolean announced;

    /** Setter for {@code boolean TwinFangs.inDualStrike}; null when it cannot be reached. */
    private static MethodHandle inDualStrike;
    private static boolean looked;

    private MrTasks() {
    }

    /**
     * Wrapped onto the delayed-task list's {@code iterator()}. Returns an iterator bounded to the
     * list's current size (or over a copy when the list is not random-access).
     */
    public static Iterator passIterator(List tasks, Operation<Iterator> original) {
        if (!enabled || tasks == null) {
            // When disabled, or with a null list, the call goes through to the original iterator.
            return original.call(tasks);
        }
        // A copy is a snapshot, so it ignores removals as well as additions during the pass. A
        // Pass instead reads the live list at each step.
        return tasks instanceof RandomAccess ? new Pass(tasks) : new ArrayList<>(tasks).iterator();
    }

    /** An indexed walk bounded to the size the list had when the pass began. */
    static final class Pass implements Iterator<Object> {
        private final List<?> tasks;
        /**
         * Fixed at construction: a list of 3 that grows to 5 during the pass still yields only
         * indices 0, 1 and 2.
         */
        private final int end;
        private int next;

        Pass(List<?> tasks) {
            this.tasks = tasks;
            this.end = tasks.size();
        }

        public boolean hasNext() {
            return next < end;
        }

        public Object next() {
            if (next >= end) {
                throw new NoSuchElementException();
            }
            // Each call reads the live list, so an element replaced below end during the pass is
            // the one returned.
            return tasks.get(next++);
        }
    }

    /**
     * Registers the server-stop listener, at most once.
     */
    public static synchronized void install() {
        // synchronized together with this check keeps repeated calls from adding the listener
        // twice. A failed registration leaves installed false, so a later call can try again.
        if (installed) {
            return;
        }
        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                    ServerStoppedEvent.class, MrTasks::onServerStopped);
            installed = true;
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: morerelics_delayed_task_safety could not register its server-stop listener ({}); More Relics' task list is not emptied when a world closes", t.toString());
        }
    }

    /** Empties the pending task list and resets {@code TwinFangs.inDualStrike}. */
    public static void onServerStopped(ServerStoppedEvent event) {
        if (!enabled) {
            return;
        }
        List tasks = DelayedTaskManager.tasks;
        // A null list counts as zero pending and is never cleared.
        int pending = tasks == null ? 0 : tasks.size();
        if (pending > 0) {
            tasks.clear();
        }
        // Accumulates across every server stop of the process.
        dropped += pending;
        // Runs on every stop, even when no task was pending.
        resetTwinFangs();
        if (pending > 0 && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: morerelics_delayed_task_safety dropped {} More Relics task(s) still pending when the server stopped", pending);
        }
    }

    /** Sets {@code TwinFangs.inDualStrike} back to false, looking the field up on first use. */
    private static void resetTwinFangs() {
        // looked is set before the lookup, so a failure is attempted and warned about once;
        // inDualStrike then stays null and later stops return early.
        if (!looked) {
            looked = true;
            try {
                // Loaded through More Relics' own class loader, taken from DelayedTaskManager,
                // without initializing the class.
                Class<?> owner = Class.forName("com.blorb.morerelics.relics.TwinFangs", false, DelayedTaskManager.class.getClassLoader());
                inDualStrike = MethodHandles.lookup().findStaticSetter(owner, "inDualStrike", boolean.class);
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: morerelics_delayed_task_safety cannot reach TwinFangs.inDualStrike ({}); it is not reset at server stops", t.toString());
            }
        }
        if (inDualStrike == null) {
            return;
        }
        try {
            // The boolean literal matches the setter's exact (boolean)void type, as invokeExact
            // requires.
            inDualStrike.invokeExact(false);
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: morerelics_delayed_task_safety could not reset TwinFangs.inDualStrike ({})", t.toString());
        }
    }
}
