/*
 * Merges the save requests made while a wrapped call runs, so that call ends with at most one
 * save, using the arguments of the last request. around installs a per-thread Pending frame. save
 * either records into that frame or saves at once. Once the wrapped call returns, around replays
 * the recorded save. SAVES counts saves actually run, and HELD counts requests that were deferred.
 */
package bons.furious.patch.tact_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CompendiumSaves {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * On by default; only the property value false, in any letter case, turns it off.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.tactCompendiumUnlockSingleSave", "true")
	);

	public static final AtomicLong SAVES = new AtomicLong();

	public static final AtomicLong HELD = new AtomicLong();

	/**
	 * Per-thread, so a save requested on another thread is never absorbed into this thread's
	 * frame.
	 */
	private static final ThreadLocal<Pending> PENDING = new ThreadLocal<>();

	private static volatile boolean announced;

	private static final class Pending {
		Object progress;

		Object player;

		Operation<Void> save;

		/**
		 * Number of requests this frame absorbed; for example, three requests give held 3 but one
		 * save.
		 */
		int held;
	}

	private CompendiumSaves() {}

	// Collects the saves requested during the wrapped call and runs only the last one afterwards.
	public static void around(Object original, Operation<Void> operation) {
		if (!enabled) {
			operation.call(original);
			return;
		}
		// The outer frame is kept so that nested around calls restore it afterwards; a nested
		// frame runs its own save rather than merging into the outer one.
		Pending previous = PENDING.get();
		Pending frame = new Pending();
		PENDING.set(frame);
		try {
			operation.call(original);
		} finally {
			if (previous == null) {
				PENDING.remove();
			} else {
				PENDING.set(previous);
			}
			if (frame.save != null) {
				SAVES.incrementAndGet();
				if (frame.held > 1 && !announced) {
					announce(frame.held);
				}
				// Sits in finally, so the last requested save still runs if the wrapped call
				// throws.
				frame.save.call(frame.progress, frame.player);
			}
		}
	}

	// Saves at once outside a wrapped call; inside one, only remembers the latest request.
	public static void save(Object progress, Object player, Operation<Void> save) {
		Pending frame = enabled ? PENDING.get() : null;
		if (frame == null) {
			SAVES.incrementAndGet();
			save.call(progress, player);
			return;
		}
		HELD.incrementAndGet();
		frame.progress = progress;
		frame.player = player;
		frame.save = save;
		frame.held += 1;
	}

	/**
	 * Synchronized together with the re-check, so the message is logged at most once across
	 * threads.
	 */
	private static synchronized void announce(int held) {
		if (announced) {
			return;
		}
		announced = true;
		LOGGER.info("Bons and Furious: tact_compendium_unlock_single_save: TACT's compendium unlock at login saves the cave book once ({} saves were asked for)", held);
	}
}
