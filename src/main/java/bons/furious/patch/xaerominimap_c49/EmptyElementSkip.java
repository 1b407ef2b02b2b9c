package bons.furious.patch.xaerominimap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.IdentityHashMap;

import org.apache.logging.log4j.LogManager;

import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

/**
 * Lets an audited xaerominimap element renderer that drew nothing on the first
 * frame after a tick (or after the radar lists changed) leave out its element
 * walk on later frames until the next tick or list change.
 *
 * The state is unsynchronised and meant for the render thread only.
 */
public final class EmptyElementSkip {

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapEmptyElementRendererSkip", "true"));

	/**
	 * Matched by exact class name, so subclasses of these renderers are never skipped.
	 */
	final static java.util.Set<String> AUDITED = java.util.Set.of(
			"xaero.common.minimap.waypoints.render.WaypointsIngameRenderer",
			"xaero.common.minimap.waypoints.render.WaypointsGuiRenderer",
			"xaero.common.minimap.render.radar.element.RadarRenderer",
			"xaero.hud.minimap.player.tracker.PlayerTrackerMinimapElementRenderer");

	/**
	 * Caches the name lookup once per renderer class.
	 */
	private static final ClassValue<Boolean> OURS = new ClassValue<Boolean>() {
		@Override
		protected Boolean computeValue(final Class<?> type) {
			return AUDITED.contains(type.getName());
		}
	};

	public static long full;
	public static long walksLeftOut;

	static long tick;
	private static MinimapElementRenderProvider<?, ?> skipProvider;
	private static volatile boolean announced;

	private EmptyElementSkip() {
	}

	// After a tick: the first frame of every tick re-baselines each renderer.
	public static void tick() {
		// tick() and listsChanged() bump the same counter; any bump makes every stamp stale.
		tick++;
	}

	// The element lists were rebuilt, so every renderer re-baselines.
	public static void listsChanged() {
		tick++;
	}

	public static int render(final IdentityHashMap<Object, long[]> stamps, final MinimapElementRenderer<?, ?> renderer, final int originalSize, final Operation<Integer> render, final Object... args) {
		if (!enabled || renderer == null || !OURS.get(renderer.getClass())) {
			return render.call(args);
		}
		// A stamp holds the counter of the last full walk and how much that walk added;
		// Long.MIN_VALUE forces a full walk on first sight.
		long[] stamp = stamps.get(renderer);
		if (stamp == null) {
			stamps.put(renderer, stamp = new long[] {Long.MIN_VALUE, 0L});
		}
		final long tick = EmptyElementSkip.tick;
		if (stamp[0] != tick) {
			final int size = render.call(args);
			stamp[0] = tick;
			stamp[1] = size - originalSize; // 0 only if nothing was drawn
			full++;
			return size;
		}
		// The renderer drew on this tick's first frame, so it walks on every frame.
		if (stamp[1] != 0L) {
			return render.call(args);
		}
		if (!announced) {
			announce();
		}
		// The previous provider is restored afterwards, so leftOut() answers true only inside this
		// call and only for this renderer's provider.
		final MinimapElementRenderProvider<?, ?> previous = skipProvider;
		skipProvider = renderer.getProvider();
		walksLeftOut++;
		try {
			return render.call(args);
		} finally {
			skipProvider = previous;
		}
	}

	public static boolean leftOut(final MinimapElementRenderProvider<?, ?> provider) {
		// A null provider is never left out.
		return provider != null && provider == skipProvider;
	}

	private static synchronized void announce() {
		if (announced) {
			return;
		}
		announced = true;
		LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaerominimap_empty_element_renderer_skip applies (a minimap element renderer that drew nothing on a tick's first frame skips its element walk until the next tick)");
	}
}
