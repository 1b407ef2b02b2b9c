package bons.furious.patch.w2w2_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Coalesces the waystone waypoint saves of Waystones To Waystones 2. Saves made
 * on the client thread are queued instead of written at once; the queue keeps
 * one entry per settings+world pair and is flushed at the end of the client
 * tick, on logging out and when a client level unloads, running the exact save
 * operation with the same arguments.
 *
 * <p>Declined (the save runs at once): no world, not on the client thread, the
 * flush listeners cannot register, or coalescing disabled via
 * {@code -Dbons_and_furious.w2w2WaypointSaveCoalesce=false}.
 */
public final class W2w2Saves {

	/** Default on; false runs every save at once as before. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.w2w2WaypointSaveCoalesce", "true"));

	/**
	 * Shared by every log line of this mod.
	 */
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Set once registration has been tried, whether it worked or not, so listen() runs its body at
	 * most once.
	 */
	private static volatile boolean listening;

	/**
	 * True only when registration failed; from then on defer always declines.
	 */
	private static volatile boolean noListener;

	/**
	 * The info line is logged once, at the first queued save.
	 */
	private static volatile boolean announced;

	/** The queued saves of the current tick, touched on the client thread only. */
	private static final List<Pending> PENDING = new ArrayList<>();

	/** Saves queued - counted by {@link #defer}. */
	public static long deferred;

	/** Saves executed by {@link #flush}. */
	public static long flushed;

	private W2w2Saves() {}

	/**
	 * One deferred save: the store being persisted, the level argument the hook
	 * site would have passed and the exact save operation to replay.
	 */
	private record Pending(Object settings, Object world, Operation<Void> save) {
	}

	/**
	 * Queues the hook site's save operation for the end of the current client
	 * tick. The queue keeps one entry per settings+world pair so a tick with
	 * many waypoint edits writes each store at most once. Declines (returns
	 * false) outside the client thread or when the tick listener cannot
	 * register - the caller then saves at once.
	 */
	public static boolean defer(Object settings, Object world, Operation<Void> save) {
		// A null world is never queued, so the caller saves at once.
		if (!enabled || world == null) {
			return false;
		}

		// Listeners are registered on the first deferral attempt, not at class load.
		if (!listening) {
			listen();
		}

		// Checked after listen() so the very first call already sees a failed registration.
		if (noListener || !onClientThread()) {
			return false;
		}

		for (Pending pending : PENDING) {
			// Matching is by identity, and a repeat keeps the first queued operation. Equal but
			// distinct objects queue twice.
			if (pending.world() == world && pending.settings() == settings) {
				deferred++;
				return true;
			}
		}

		PENDING.add(new Pending(settings, world, save));
		deferred++;

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: w2w2_waypoint_save_coalesce applies (waystone waypoint saves are written once at the end of the client tick)");
		}

		return true;
	}

	/**
	 * Runs every queued save and empties the queue. An IOException of a save is
	 * printed and the remaining saves still run; the first other failure is
	 * rethrown after all saves have run.
	 */
	public static void flush() {
		if (PENDING.isEmpty()) {
			return;
		}

		// Copy, then clear before running, so a save that queues again goes into the emptied list
		// for the next flush instead of disturbing this loop.
		List<Pending> batch = new ArrayList<>(PENDING);
		PENDING.clear();

		Throwable failure = null;

		for (Pending pending : batch) {
			try {
				pending.save().call(pending.settings(), pending.world());
				flushed++;
			} catch (Throwable throwable) {
				// An IOException does not stop the batch and is never rethrown.
				if (throwable instanceof IOException ioException) {
					ioException.printStackTrace();
				} else if (failure == null) {
					failure = throwable;
				}
			}
		}

		if (failure instanceof RuntimeException runtimeException) {
			throw runtimeException;
		}

		if (failure instanceof Error error) {
			throw error;
		}

		// A checked failure is wrapped because flush declares none.
		if (failure != null) {
			throw new IllegalStateException(failure);
		}
	}

	/** Whether the calling thread is Minecraft's client thread (null-safe). */
	static boolean onClientThread() {
		// Any failure, including one before the client exists, counts as off the client thread, so
		// the save runs at once.
		try {
			Minecraft minecraft = Minecraft.m_91087_();
			return minecraft != null && minecraft.m_18695_();
		} catch (Throwable throwable) {
			return false;
		}
	}

	/** Registers the flush listeners once; a failure makes every save run at once. */
	private static synchronized void listen() {
		if (listening) {
			return;
		}

		try {
			// End of the client tick.
			MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TickEvent.ClientTickEvent.class, event -> {
				if (event.phase == TickEvent.Phase.END) {
					flush();
				}
			});

			// Logging out.
			MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ClientPlayerNetworkEvent.LoggingOut.class, out -> flush());

			// Unloading a client level.
			MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LevelEvent.Unload.class, unload -> {
				if (unload.getLevel() != null && unload.getLevel().m_5776_()) {
					flush();
				}
			});
		} catch (Throwable throwable) {
			// Without the flush triggers deferred saves would never reach the disk.
			noListener = true;
			// Only the throwable's text is logged, not its stack trace.
			LOGGER.warn("Bons and Furious: w2w2_waypoint_save_coalesce cannot register its tick listener ({}); waypoint saves run at once as before", throwable.toString());
		}

		listening = true;
	}

	/** The number of currently queued saves. */
	public static int pending() {
		return PENDING.size();
	}
}
