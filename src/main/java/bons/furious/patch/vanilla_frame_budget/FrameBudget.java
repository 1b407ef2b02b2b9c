package bons.furious.patch.vanilla_frame_budget;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.thread.BlockableEventLoop;

import org.slf4j.Logger;

/**
 * Limits how much work a single client frame does in three places: draining queued tasks and packets,
 * polling the light update queue, and spawning ambient block particles.
 *
 * <p><b>Task budget</b> ({@code vanillaFrameTaskBudget}, true): a frame drains queued tasks and
 * packets for at most {@code 0.5 ms + 0.02 ms} per queued task and leaves the rest, in order, to the
 * next frame. Tasks still left when the queue is dropped are run first.
 *
 * <p><b>Light budget</b> ({@code vanillaLightPollBudget}, true): on the client thread the light queue
 * is polled for at most {@code 0.5 ms + 0.02 ms} per queued job; the remaining jobs wait, in order.
 * At least one job always runs.
 *
 * <p><b>Ambient block particles</b> ({@code vanillaAmbientParticleDefer}, true): the ambient block
 * particles of a client tick spawn at the start of the next frame. At most one draw waits; a draw
 * still waiting for the same level runs before the next one is parked, one for another level is
 * dropped.
 *
 * <p>Each part is switched off with the system property {@code bons_and_furious.<name>=false}.
 */
public final class FrameBudget {
	/**
	 * Logs each announcement only once, the first time its part takes effect.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Fixed part of the per-frame budget. */
	public static final long BASE_NANOS = 500_000L;
	/** Budget added per item that is queued when the budget starts. */
	public static final long PER_ITEM_NANOS = 20_000L;

	/**
	 * Read once from the system property when the class loads; volatile so a change at run time is
	 * seen by the client thread.
	 */
	public static volatile boolean tasksEnabled = flag("vanillaFrameTaskBudget");
	public static volatile boolean lightEnabled = flag("vanillaLightPollBudget");
	public static volatile boolean ambientEnabled = flag("vanillaAmbientParticleDefer");

	public static volatile long taskDrains;
	public static volatile long taskDrainsDeferred;
	public static volatile long tasksDeferred;
	public static volatile long tasksFlushedAtLeave;

	public static volatile long lightPolls;
	public static volatile long lightPollsDeferred;
	public static volatile long lightJobsDeferred;

	public static volatile long ambientDeferred;
	public static volatile long ambientRunEarly;
	public static volatile long ambientDropped;

	private static boolean announcedTasks;
	private static boolean announcedLight;
	private static boolean announcedAmbient;

	/** Tasks that the last budgeted frame left queued. */
	private static int backlog;

	private static boolean lightBudgeted;
	private static long lightDeadline;
	private static int lightPolled;

	private static ClientLevel pendingLevel;
	private static int pendingX;
	private static int pendingY;
	private static int pendingZ;

	private FrameBudget() {
	}

	private static boolean flag(String suffix) {
		// Anything other than "false", in any case, leaves the part on, and so does a missing
		// property.
		return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + suffix, "true"));
	}

	public static long budgetNanos(int queued) {
		// The long cast keeps large counts from overflowing int, and a negative count counts as 0.
		// For example, 25 queued gives 500_000 + 25 * 20_000 = 1_000_000 ns, which is 1 ms.
		return BASE_NANOS + PER_ITEM_NANOS * (long) Math.max(0, queued);
	}

	/** A world is being played: level and player exist, no overlay and no loading screen is shown. */
	public static boolean active(Minecraft minecraft) {
		return minecraft != null
				&& minecraft.f_91073_ != null
				&& minecraft.f_91074_ != null
				&& minecraft.m_91265_() == null
				&& !(minecraft.f_91080_ instanceof ReceivingLevelScreen)
				&& !(minecraft.f_91080_ instanceof LevelLoadingScreen);
	}

	/**
	 * WRAP {@code (Minecraft) runAllTasks}: instead of emptying the task queue completely, a frame
	 * drains it only until its time budget is spent and leaves the rest to the next frame.
	 */
	public static void runAllTasks(Minecraft minecraft, Operation<Void> vanilla) {
		if (!tasksEnabled || !active(minecraft)) {
			// Cleared so that a later drop of the queue doesn't flush a stale count from an
			// earlier budgeted frame.
			backlog = 0;
			vanilla.call(minecraft);
			return;
		}

		// The budget is sized from the queue length before draining starts.
		int left = drainBudgeted(minecraft, minecraft.m_18696_());
		backlog = left;
		taskDrains++;

		if (left > 0) {
			taskDrainsDeferred++;
			tasksDeferred += left;
			if (!announcedTasks) {
				announcedTasks = true;
				LOGGER.info(
						"Bons and Furious: vanilla_frame_task_budget applies (a frame handles queued packets and tasks for at most 0.5 ms + 0.02 ms per queued task; {} of them wait for the next frame, in order)",
						left);
			}
		}
	}

	/**
	 * Handles at least one task and then as many as fit into the budget. Returns the number of tasks
	 * left queued once the budget is spent, or 0 if polling stopped before that.
	 */
	public static int drainBudgeted(BlockableEventLoop<?> loop, int queued) {
		long deadline = System.nanoTime() + budgetNanos(queued);

		while (loop.m_7245_()) {
			// The deadline is checked only after a call, so one task always runs. Comparing the
			// difference with 0 stays correct if nanoTime wraps around.
			if (System.nanoTime() - deadline >= 0) {
				return loop.m_18696_();
			}
		}

		// The queue emptied before the deadline, so no backlog remains.
		return 0;
	}

	public static int backlogForTest() {
		return backlog;
	}

	public interface RunningTaskProbe {
		/** Whether the event loop is currently inside one of its own tasks. */
		boolean bons$runningTask();
	}

	/**
	 * Before the task queue is dropped, runs up to as many tasks as the last budgeted frame left
	 * behind, unless the loop is itself running a task.
	 */
	public static void beforeDropAllTasks(Minecraft minecraft, Operation<Void> vanilla) {
		int left = backlog;
		// Taken and cleared first, so the backlog is flushed at most once.
		backlog = 0;

		// No flush while the loop is inside one of its own tasks, so no queued task runs nested in
		// another.
		if (left > 0 && tasksEnabled && minecraft instanceof RunningTaskProbe probe
				&& !probe.bons$runningTask()) {
			// Runs at most left tasks and stops early once m_7245_ returns false.
			while (left-- > 0 && minecraft.m_7245_()) {
				tasksFlushedAtLeave++;
			}
		}

		vanilla.call(minecraft);
	}

	/**
	 * WRAP the {@code size} call of the light queue: decides whether this pass budgets its light jobs
	 * and, if so, sets the deadline.
	 */
	public static int lightQueueSize(Deque<Runnable> queue, Operation<Integer> vanilla) {
		int queued = vanilla.call(queue);
		Minecraft minecraft = Minecraft.m_91087_();

		// Recomputed on every size call. A pass that fails any check polls unbudgeted until the
		// next size call.
		lightBudgeted = lightEnabled
				&& minecraft != null
				&& minecraft.m_18695_()
				&& active(minecraft);

		if (lightBudgeted) {
			lightDeadline = System.nanoTime() + budgetNanos(queued);
			lightPolled = 0;
			lightPolls++;
		}

		return queued;
	}

	/**
	 * WRAP {@code poll} of the light queue: polls until the budget is spent, then returns null so that
	 * the remaining jobs wait for the next pass. At least one job always runs.
	 */
	public static Object lightPoll(Deque<Runnable> queue, Operation<Object> vanilla) {
		// lightPolled > 0 lets one job through before the deadline can stop the pass.
		if (lightBudgeted && lightPolled > 0 && System.nanoTime() - lightDeadline >= 0) {
			// Only one cutoff per pass. Later polls before the next size call go straight to
			// vanilla.
			lightBudgeted = false;
			int deferred = queue.size();

			if (deferred > 0) {
				lightPollsDeferred++;
				lightJobsDeferred += deferred;
				if (!announcedLight) {
					announcedLight = true;
					LOGGER.info(
							"Bons and Furious: vanilla_light_poll_budget applies (a frame sets up received light for at most 0.5 ms + 0.02 ms per queued job; {} jobs wait for the next frame, in order)",
							deferred);
				}
				// Returns null as if the queue were empty, and the jobs stay queued in order.
				return null;
			}
		}

		lightPolled++;
		return vanilla.call(queue);
	}

	/**
	 * Parks the ambient particle draw of this tick for the next frame and returns false to skip it
	 * now. A draw still waiting for the same level runs first; one for another level is dropped.
	 */
	public static boolean animateTickNow(ClientLevel level, int x, int y, int z) {
		if (!ambientEnabled) {
			return true;
		}

		// Only one draw is parked at a time.
		ClientLevel earlier = pendingLevel;
		if (earlier != null) {
			// Cleared before the earlier draw runs, so the slot is empty even if that draw throws.
			pendingLevel = null;
			if (earlier == level) {
				ambientRunEarly++;
				earlier.m_104784_(pendingX, pendingY, pendingZ);
			} else {
				ambientDropped++;
			}
		}

		pendingLevel = level;
		pendingX = x;
		pendingY = y;
		pendingZ = z;
		ambientDeferred++;

		if (!announcedAmbient) {
			announcedAmbient = true;
			LOGGER.info(
					"Bons and Furious: vanilla_ambient_particle_defer applies (ambient block particles of a client tick spawn at the start of the next frame)");
		}

		// False tells the caller to skip the draw for this tick.
		return false;
	}

	/**
	 * Runs the parked draw at the start of a frame. If the level changed or the player or game mode
	 * is gone, the draw is dropped.
	 */
	public static void runDeferredAnimateTick(Minecraft minecraft) {
		ClientLevel level = pendingLevel;
		if (level == null) {
			return;
		}
		// Cleared before any check, so a parked draw is used once whether it runs, is dropped or
		// throws.
		pendingLevel = null;

		// The level is compared by identity. Any other level, even a reloaded one, drops the draw.
		if (minecraft.f_91073_ != level || minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
			ambientDropped++;
			return;
		}

		ProfilerFiller profiler = minecraft.m_91307_();
		profiler.m_6180_("animateTick");
		// The finally closes the profiler section even when the draw throws.
		try {
			level.m_104784_(pendingX, pendingY, pendingZ);
		} finally {
			profiler.m_7238_();
		}
	}

	/** For tests: the waiting draw as {level, x, y, z}, or null. */
	public static Object pendingForTest() {
		ClientLevel level = pendingLevel;
		return level == null ? null : new Object[] {level, pendingX, pendingY, pendingZ};
	}
}
