/*
 * Tests the MrTasks and MrHoist patches: a pass over the delayed-task list that sees only the
 * tasks present when it began, the dropping of pending tasks and of the TwinFangs dual-strike flag
 * when the server stops, and a relic scan that declines to replace the stock walk. The walk helper
 * counts, through an AtomicInteger, how often the wrapped original iterator call runs, which tells
 * the patched path from the stock one.
 */
package bons.furious.patch.morerelics_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.blorb.morerelics.helper.DelayedTaskManager;
import com.blorb.morerelics.relics.TwinFangs;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.common.capability.CurioInventoryCapability.CurioInventoryWrapper;

class MrPatchesTest {
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<Object> walk(List tasks, AtomicInteger stock) {
        // The wrapped original counts each call and iterates the list in args[0].
        Operation<Iterator> op = args -> {
            stock.incrementAndGet();
            return ((List) args[0]).iterator();
        };
        List<Object> seen = new ArrayList<>();
        for (Iterator it = MrTasks.passIterator(tasks, op); it.hasNext(); ) {
            Object task = it.next();
            seen.add(task);
            tasks.add(task + "+");
        }
        return seen;
    }

    @Test
    void aPassLeavesTasksAddedDuringItForTheNextPass() {
        AtomicInteger stock = new AtomicInteger();
        List<Object> tasks = new ArrayList<>(List.of("a", "b"));
        // From a, b the pass yields only those two, while the list grows to four entries for the
        // next pass.
        assertEquals(List.of("a", "b"), walk(tasks, stock));
        assertEquals(List.of("a", "b", "a+", "b+"), tasks);
        assertEquals(List.of("x"), walk(new LinkedList<>(List.of("x")), stock));
        // The count stays 0: while enabled, passIterator never calls the original, for an
        // ArrayList and a LinkedList alike.
        assertEquals(0, stock.get());
        // Turned off, passIterator defers to the original exactly once, lifting the count to 1.
        MrTasks.enabled = false;
        try {
            assertFalse(MrTasks.passIterator(List.of(), args -> {
                stock.incrementAndGet();
                return List.of().iterator();
            }).hasNext());
        } finally {
            MrTasks.enabled = true;
        }
        assertEquals(1, stock.get());
    }

    @Test
    void aStoppedServerDropsPendingTasksAndEndsTheDualStrike() {
        // install registers the handling that the ServerStoppedEvent posted on the Forge event bus
        // below must reach.
        MrTasks.install();
        assertTrue(MrTasks.installed);
        // dropped is a running static counter, so it is read first and the single pending task
        // must raise it by exactly one.
        long dropped = MrTasks.dropped;
        DelayedTaskManager.tasks.add("pending");
        TwinFangs.inDualStrike = true;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertTrue(DelayedTaskManager.tasks.isEmpty());
        assertFalse(TwinFangs.inDualStrike);
        assertEquals(dropped + 1, MrTasks.dropped);
    }

    @Test
    void theRelicScanKeepsTheStockWalkUnlessThePresenceLayerVouches() {
        List<Object> relics = new ArrayList<>();
        // For a bare wrapper scan returns false and adds no relics, leaving the caller to run its
        // stock walk.
        assertFalse(MrHoist.scan(relics, new CurioInventoryWrapper(null)));
        assertTrue(relics.isEmpty());
    }
}
