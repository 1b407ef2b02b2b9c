/*
 * Tests FrameBudget, which spreads the client's queued tasks, light jobs and ambient particle
 * draws over frames under a time budget. playing() fills the level, player and game mode fields so
 * the client counts as playing a world, and queueSlowTasks queues tasks that each spin for about
 * one millisecond. FrameBudget keeps static state between calls, the backlog and the parked draw,
 * which the tests read through backlogForTest and pendingForTest. beforeDropAllTasks runs the
 * leftover tasks before the queue is dropped, except inside one of the loop's own tasks.
 */
package bons.furious.patch.vanilla_frame_budget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;

class FrameBudgetTest {
    /** A client whose loop can say whether it is inside one of its own tasks, as the invoker mixin makes it. */
    static final class ProbedMinecraft extends Minecraft implements FrameBudget.RunningTaskProbe {
        /**
         * Set by the test to say whether the loop is inside one of its own tasks.
         */
        boolean running;

        @Override
        public boolean bons$runningTask() {
            return running;
        }
    }

    static final class Level extends ClientLevel {
        final List<int[]> draws = new ArrayList<>();

        @Override
        public void m_104784_(int x, int y, int z) {
            // Records each draw, so the tests can see which parked draws ran and with which
            // coordinates.
            draws.add(new int[] {x, y, z});
        }
    }

    private static <T extends Minecraft> T playing(T minecraft, ClientLevel level) {
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = new LocalPlayer();
        minecraft.f_91072_ = new MultiPlayerGameMode();
        return minecraft;
    }

    private static void queueSlowTasks(Minecraft minecraft, int count, AtomicInteger ran) {
        for (int i = 0; i < count; i++) {
            minecraft.execute(() -> {
                ran.incrementAndGet();
                // Each task busy-waits 1_000_000 ns, so its running time, not the number of tasks,
                // uses up the budget.
                long end = System.nanoTime() + 1_000_000L;
                while (System.nanoTime() < end) {
                    Thread.onSpinWait();
                }
            });
        }
    }

    @Test
    void budgetGrowsWithTheQueue() {
        // 25 queued tasks give a budget of exactly 1_000_000 ns, and a negative size falls back to
        // BASE_NANOS.
        assertEquals(1_000_000L, FrameBudget.budgetNanos(25));
        assertEquals(FrameBudget.BASE_NANOS, FrameBudget.budgetNanos(-3));
    }

    @Test
    void aFrameDrainsTasksUntilItsBudgetIsSpentAndTheRestRunBeforeTheQueueIsDropped() {
        ProbedMinecraft minecraft = playing(new ProbedMinecraft(), new Level());
        AtomicInteger ran = new AtomicInteger();
        AtomicInteger vanilla = new AtomicInteger();
        Operation<Void> drain = args -> {
            vanilla.incrementAndGet();
            return null;
        };
        queueSlowTasks(minecraft, 5, ran);

        // One slow task already spends the budget, so one task runs, four stay queued and count as
        // backlog, and the vanilla drain is not called.
        FrameBudget.runAllTasks(minecraft, drain);
        assertEquals(1, ran.get());
        assertEquals(4, FrameBudget.backlogForTest());
        assertEquals(4, minecraft.m_18696_());
        assertEquals(0, vanilla.get());

        // Inside one of its own tasks the loop flushes nothing; the backlog is used up either way.
        minecraft.running = true;
        // The drain still runs once here, but no task runs because the loop is inside a task.
        FrameBudget.beforeDropAllTasks(minecraft, drain);
        assertEquals(1, ran.get());
        assertEquals(1, vanilla.get());

        // All four tasks are still queued, so this pass runs one of them and leaves three as
        // backlog.
        FrameBudget.runAllTasks(minecraft, drain);
        assertEquals(3, FrameBudget.backlogForTest());
        minecraft.running = false;
        // Outside a task, the three remaining tasks run before the drain, bringing ran to 5 and
        // clearing the backlog.
        FrameBudget.beforeDropAllTasks(minecraft, drain);
        assertEquals(5, ran.get());
        assertEquals(0, FrameBudget.backlogForTest());
        assertEquals(2, vanilla.get());
    }

    @Test
    void withoutAWorldBeingPlayedTheFrameDrainsAsVanilla() {
        AtomicInteger vanilla = new AtomicInteger();
        // loading shows a ReceivingLevelScreen and noLevel has no level; in both cases the drain
        // runs once, and since this drain does nothing, the three tasks stay queued with no
        // backlog.
        Minecraft loading = playing(new Minecraft(), new Level());
        loading.f_91080_ = new ReceivingLevelScreen();
        Minecraft noLevel = playing(new Minecraft(), null);
        for (Minecraft minecraft : new Minecraft[] {loading, noLevel}) {
            queueSlowTasks(minecraft, 3, new AtomicInteger());
            FrameBudget.runAllTasks(minecraft, args -> {
                vanilla.incrementAndGet();
                return null;
            });
            assertEquals(3, minecraft.m_18696_());
            assertEquals(0, FrameBudget.backlogForTest());
        }
        assertEquals(2, vanilla.get());
    }

    @Test
    void lightJobsArePolledUnderTheBudgetOnceAPass() {
        playing(new Minecraft(), new Level());
        Deque<Runnable> queue = new ArrayDeque<>();
        for (int i = 0; i < 3; i++) {
            queue.add(() -> {
            });
        }
        Operation<Object> poll = args -> ((Deque<?>) args[0]).poll();

        // lightQueueSize answers with the wrapped size, here 3.
        assertEquals(3, FrameBudget.lightQueueSize(queue, args -> ((Deque<?>) args[0]).size()));
        // The first poll of a pass comes while the budget is unspent, so it reaches the queue.
        assertNotNull(FrameBudget.lightPoll(queue, poll));
        // Spinning past the budget for three queued jobs, plus a 200_000 ns margin, spends the
        // budget, so the next poll returns null and leaves two jobs queued.
        long end = System.nanoTime() + FrameBudget.budgetNanos(3) + 200_000L;
        while (System.nanoTime() < end) {
            Thread.onSpinWait();
        }
        assertNull(FrameBudget.lightPoll(queue, poll));
        assertEquals(2, queue.size());
        // One cutoff per pass: later polls of the same pass go to the queue.
        assertNotNull(FrameBudget.lightPoll(queue, poll));
    }

    @Test
    void ambientParticlesOfATickSpawnAtTheStartOfTheNextFrame() {
        Level level = new Level();
        Minecraft minecraft = playing(new Minecraft(), level);

        // animateTickNow returns false and parks the level with its coordinates instead of
        // drawing.
        assertFalse(FrameBudget.animateTickNow(level, 1, 2, 3));
        assertArrayEquals(new Object[] {level, 1, 2, 3}, (Object[]) FrameBudget.pendingForTest());
        assertEquals(0, level.draws.size());

        // A draw still waiting for the same level runs before the next is parked; one for another level is dropped.
        assertFalse(FrameBudget.animateTickNow(level, 4, 5, 6));
        assertArrayEquals(new int[] {1, 2, 3}, level.draws.get(0));
        Level other = new Level();
        assertFalse(FrameBudget.animateTickNow(other, 7, 8, 9));
        // Parking other's draw dropped level's parked 4,5,6, so level still has only one draw.
        assertEquals(1, level.draws.size());

        minecraft.f_91073_ = other;
        // The client's level is other, which matches the parked draw, so the draw runs and the
        // slot clears.
        FrameBudget.runDeferredAnimateTick(minecraft);
        assertArrayEquals(new int[] {7, 8, 9}, other.draws.get(0));
        assertNull(FrameBudget.pendingForTest());

        // The level changed before the frame: the parked draw is dropped.
        FrameBudget.animateTickNow(other, 1, 1, 1);
        minecraft.f_91073_ = level;
        FrameBudget.runDeferredAnimateTick(minecraft);
        // other keeps its single earlier draw, because the parked 1,1,1 draw was dropped.
        assertEquals(1, other.draws.size());
        assertNull(FrameBudget.pendingForTest());
    }
}
