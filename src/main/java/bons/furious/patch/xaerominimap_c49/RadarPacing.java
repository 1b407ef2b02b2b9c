package bons.furious.patch.xaerominimap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.radar.RadarSession;
import xaero.hud.minimap.radar.state.RadarList;

/**
 * Paces xaerominimap's radar list rebuilds.
 *
 * While the minimap was not drawn in the current frame and no screen is open,
 * the rebuild is skipped (the lists are cleared once) and the last skipped one
 * is run as soon as the minimap draws again. Otherwise the rebuild may be held
 * back and run right after the frame. Each part applies only while its property
 * is true and its tick patch is present in MinimapProcessor.
 */
public final class RadarPacing {

	public static volatile boolean hiddenEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapHiddenRadarSkip", "true"));
	public static volatile boolean deferEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapRadarAfterFrame", "true"));

	public static long skipped;
	public static long cleared;
	public static long caughtUp;
	public static long deferred;
	public static long deferredRuns;
	public static long dropped;

	private static final int HIDDEN = 0;
	private static final int DEFER = 1;

	/**
	 * drawnFrame equals frame only when the minimap drew in the current frame; -1 never matches at
	 * start.
	 */
	static int frame;
	static int drawnFrame = -1;
	private static int depth;
	private static boolean skipping;
	// A skipped rebuild waits to be run when the minimap next draws.
	private static boolean catchUp;
	// The arguments of the last skipped rebuild.
	private static RadarSession lastSession;
	private static ClientLevel lastWorld;
	private static Entity lastEntity;
	private static Player lastPlayer;
	// The rebuild held back until after the frame.
	private static RadarSession pendingSession;
	private static ClientLevel pendingWorld;
	private static Entity pendingEntity;
	private static Player pendingPlayer;
	private static volatile Boolean hiddenApplied;
	private static volatile Boolean deferApplied;
	private static volatile boolean hiddenAnnounced;
	private static volatile boolean deferAnnounced;

	private RadarPacing() {
	}

	/**
	 * Counts a frame; a skipped rebuild for a level that is no longer the
	 * client's level is forgotten.
	 */
	public static void frame() {
		frame++;
		// A skipped rebuild is kept only for the level it was taken on, so a catch-up never runs
		// against a level the client has left.
		if (lastSession != null && Minecraft.m_91087_().f_91073_ != lastWorld) {
			catchUp = false;
			skipping = false;
			forgetLast();
		}
	}

	/**
	 * The minimap draws in this frame: runs the rebuild skipped while it was
	 * not drawn.
	 */
	public static void drawing() {
		drawnFrame = frame;
		if (!catchUp) {
			return;
		}
		// The skip state is cleared before the update runs, so a failing update is not run again
		// on the next draw.
		catchUp = false;
		skipping = false;
		final RadarSession session = lastSession;
		final ClientLevel world = lastWorld;
		final Entity entity = lastEntity;
		final Player player = lastPlayer;
		forgetLast();
		caughtUp++;
		session.update(world, entity, player);
		// The lists now hold new entities, so the element renderers re-baseline.
		EmptyElementSkip.listsChanged();
	}

	/**
	 * Wraps the radar update; a nested call runs it directly.
	 */
	public static void tick(final int mode, final RadarSession radar, final ClientLevel world, final Entity rotatedEntity, final Player player, final Operation<Void> update) {
		// A nested call, such as one made from inside the update, runs the update directly and
		// never skips or defers.
		if (depth != 0) {
			update.call(radar, world, rotatedEntity, player);
			return;
		}
		depth++;
		try {
			decide(radar, world, rotatedEntity, player, update);
		} finally {
			depth--;
		}
	}

	private static void decide(final RadarSession radar, final ClientLevel world, final Entity rotatedEntity, final Player player, final Operation<Void> update) {
		final boolean hidden = hiddenEnabled && hiddenApplied();
		final boolean defer = deferEnabled && deferApplied();
		if (world != null && (hidden || defer)) {
			if (hidden && !screenOpen() && drawnFrame != frame) {
				if (!hiddenAnnounced) {
					announce(HIDDEN);
				}
				// The lists are cleared once per run of skipped ticks; later skipped ticks only
				// replace the stored arguments.
				if (!skipping) {
					skipping = true;
					for (final RadarList list : radar.getState().getRadarLists()) {
						list.clearEntities();
					}
					cleared++;
				}
				// A held rebuild is older than this one and is not run anymore.
				if (pendingSession != null) {
					dropped++;
					forgetPending();
				}
				lastSession = radar;
				lastWorld = world;
				lastEntity = rotatedEntity;
				lastPlayer = player;
				catchUp = true;
				skipped++;
				return;
			}
			// The minimap drew this frame or a screen is open: skipping ends, and the stored
			// skipped rebuild is dropped since this one is newer.
			skipping = false;
			catchUp = false;
			forgetLast();
			if (defer) {
				if (!deferAnnounced) {
					announce(DEFER);
				}
				// Only the latest held rebuild runs after the frame; an earlier one is replaced.
				pendingSession = radar;
				pendingWorld = world;
				pendingEntity = rotatedEntity;
				pendingPlayer = player;
				deferred++;
				return;
			}
			update.call(radar, world, rotatedEntity, player);
			return;
		}
		// Neither part applies: a held rebuild is dropped and the update runs now.
		if (pendingSession != null) {
			dropped++;
			forgetPending();
		}
		// Without a level, any skipped rebuild is forgotten too.
		if (world == null) {
			skipping = false;
			catchUp = false;
			forgetLast();
		}
		update.call(radar, world, rotatedEntity, player);
	}

	/**
	 * After the frame: runs the rebuild held back by the last tick.
	 */
	public static void afterFrame() {
		final RadarSession session = pendingSession;
		if (session == null) {
			return;
		}
		final ClientLevel world = pendingWorld;
		final Entity entity = pendingEntity;
		final Player player = pendingPlayer;
		// The held rebuild is forgotten before it runs, so a failing update is not repeated after
		// the next frame.
		forgetPending();
		deferredRuns++;
		session.update(world, entity, player);
		EmptyElementSkip.listsChanged();
	}

	private static void forgetLast() {
		lastSession = null;
		lastWorld = null;
		lastEntity = null;
		lastPlayer = null;
	}

	private static void forgetPending() {
		pendingSession = null;
		pendingWorld = null;
		pendingEntity = null;
		pendingPlayer = null;
	}

	static boolean screenOpen() {
		final Minecraft minecraft = Minecraft.m_91087_();
		return minecraft != null && minecraft.f_91080_ != null;
	}

	static boolean hiddenApplied() {
		// Null means the patches have not been looked for yet; after inspect() both flags are set.
		if (hiddenApplied == null) {
			inspect();
		}
		return hiddenApplied;
	}

	static boolean deferApplied() {
		if (deferApplied == null) {
			inspect();
		}
		return deferApplied;
	}

	// Looks for the tick patches among MinimapProcessor's methods.
	private static synchronized void inspect() {
		// Both flags are set together, so one search serves both parts.
		if (hiddenApplied != null && deferApplied != null) {
			return;
		}
		boolean hidden = false;
		boolean defer = false;
		try {
			for (final Method method : MinimapProcessor.class.getDeclaredMethods()) {
				final String name = method.getName();
				hidden |= name.contains("bons$xaerominimapC49HiddenTick");
				defer |= name.contains("bons$xaerominimapC49DeferTick");
			}
		} catch (final Throwable ignored) {
			// Any failure while listing the methods leaves both parts off.
			hidden = false;
			defer = false;
		}
		hiddenApplied = hidden;
		deferApplied = defer;
	}

	private static synchronized void announce(final int mode) {
		final String message;
		if (mode == HIDDEN) {
			if (hiddenAnnounced) {
				return;
			}
			hiddenAnnounced = true;
			message = "xaerominimap_hidden_radar_skip applies (the radar lists are not rebuilt while the minimap is hidden and no screen is open)";
		} else {
			if (deferAnnounced) {
				return;
			}
			deferAnnounced = true;
			message = "xaerominimap_radar_after_frame applies (the radar lists are rebuilt right after the frame that runs the client tick)";
		}
		LogManager.getLogger("Bons and Furious").info("Bons and Furious: " + message);
	}
}
