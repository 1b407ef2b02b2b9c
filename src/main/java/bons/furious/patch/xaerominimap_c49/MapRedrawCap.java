/*
 * Throttles xaerominimap's minimap picture redraws. redraw() gathers the two render targets with
 * their sizes, the view arguments and, through the processor's MinimapWriter, the loaded block
 * array, chunk origin and level count. It compares all of these with the snapshot taken at the
 * last redraw. When everything matches and less than the interval has passed, it counts a kept
 * frame and returns false. Otherwise it stores a new snapshot and returns true. The snapshot is
 * held in plain static fields with no locking.
 */
package bons.furious.patch.xaerominimap_c49;

import bons.pure.config.PureConfig;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.region.MinimapChunk;
import xaero.common.minimap.write.MinimapWriter;

/**
 * Caps how often xaerominimap redraws its minimap picture. A redraw asked for
 * with the same targets, target sizes, view arguments and loaded map window as
 * the last one is skipped until the configured interval
 * (xaerominimap_map_redraw_cap, redraws per second) has passed.
 */
public final class MapRedrawCap {

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapMapRedrawCap", "true"));

	public static long redraws;
	public static long kept;
	/**
	 * Long.MIN_VALUE marks "no redraw yet", so the first enabled call always redraws.
	 */
	private static long last = Long.MIN_VALUE;
	/**
	 * The render targets, dimension and block array are compared by identity.
	 */
	private static Object scaling;
	private static Object rotation;
	private static Object dimension;
	private static Object blocks;
	/**
	 * The target sizes are kept apart from the targets themselves, so resizing the same target
	 * still forces a redraw.
	 */
	private static int sw;
	private static int sh;
	private static int rw;
	private static int rh;
	private static int view;
	private static int lvl;
	private static int shp;
	private static int lx;
	private static int lz;
	private static int levels;
	private static boolean world;
	private static boolean north;
	private static boolean cave;
	private static double dimScale;
	private static double zoom;
	private static volatile boolean announced;

	private MapRedrawCap() {
	}

	/** Shortest time between two redraws of an unchanged picture. */
	private static final class Value {
		/**
		 * The holder class reads the config only when Value is first touched. Example: the default
		 * 60 gives 1_000_000_000 / 60 = 16_666_666 ns.
		 */
		static final long INTERVAL_NS = 1_000_000_000L / PureConfig.intValue("xaerominimap_map_redraw_cap", 60, 1, 1000);
	}

	/**
	 * Whether the minimap picture should be redrawn: false while nothing it is
	 * drawn from has changed and less than the interval has passed since the
	 * last redraw.
	 */
	public static boolean redraw(final RenderTarget scaling, final RenderTarget rotation,
			final double zoom, final MinimapProcessor processor, final ResourceKey<Level> dimension,
			final double dimScale, final int view, final int lvl,
			final boolean world, final boolean north, final int shp,
			final boolean cave) {
		if (!enabled) {
			return true;
		}
		final long now = System.nanoTime();
		// With no processor or writer, the block array is null and the chunk values are 0. These
		// still compare equal to a snapshot taken the same way.
		final MinimapWriter writer = processor == null ? null : processor.getMinimapWriter();
		final MinimapChunk[][] blocks = writer == null ? null : writer.getLoadedBlocks();
		final int lx = writer == null ? 0 : writer.getLoadedMapChunkX();
		final int lz = writer == null ? 0 : writer.getLoadedMapChunkZ();
		final int levels = writer == null ? 0 : writer.getLoadedLevels();
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. A null target
		// never counts as still.
		final boolean still = last != Long.MIN_VALUE && scaling == MapRedrawCap.scaling
				&& rotation == MapRedrawCap.rotation && scaling != null && rotation != null
				&& scaling.f_83915_ == sw && scaling.f_83916_ == sh
				&& rotation.f_83915_ == rw && rotation.f_83916_ == rh
				&& view == MapRedrawCap.view && lvl == MapRedrawCap.lvl
				&& world == MapRedrawCap.world && north == MapRedrawCap.north
				&& shp == MapRedrawCap.shp && cave == MapRedrawCap.cave
				&& dimension == MapRedrawCap.dimension && Double.compare(dimScale, MapRedrawCap.dimScale) == 0
				&& Double.compare(zoom, MapRedrawCap.zoom) == 0 && blocks == MapRedrawCap.blocks
				&& lx == MapRedrawCap.lx && lz == MapRedrawCap.lz && levels == MapRedrawCap.levels;
		// Comparing the difference of nanoTime values, rather than the values themselves, stays
		// correct across wrap-around. Value.INTERVAL_NS is reached only when the picture is still.
		if (still && now - last < Value.INTERVAL_NS) {
			if (!announced) {
				announce();
			}
			kept++;
			return false;
		}
		// A redraw forced only by the interval passing also restarts the interval from now.
		last = now;
		MapRedrawCap.scaling = scaling;
		MapRedrawCap.rotation = rotation;
		// A null target leaves the old sizes in place, which is harmless because a null target
		// already makes the next comparison fail.
		if (scaling != null) {
			sw = scaling.f_83915_;
			sh = scaling.f_83916_;
		}
		if (rotation != null) {
			rw = rotation.f_83915_;
			rh = rotation.f_83916_;
		}
		MapRedrawCap.view = view;
		MapRedrawCap.lvl = lvl;
		MapRedrawCap.world = world;
		MapRedrawCap.north = north;
		MapRedrawCap.shp = shp;
		MapRedrawCap.cave = cave;
		MapRedrawCap.dimension = dimension;
		MapRedrawCap.dimScale = dimScale;
		MapRedrawCap.zoom = zoom;
		MapRedrawCap.blocks = blocks;
		MapRedrawCap.lx = lx;
		MapRedrawCap.lz = lz;
		MapRedrawCap.levels = levels;
		redraws++;
		return true;
	}

	private static synchronized void announce() {
		if (announced) {
			return;
		}
		announced = true;
		// The rate is derived back from the interval. Example: 7 per second gives 142_857_142 ns,
		// and 1_000_000_000 / 142_857_142 = 7 after integer division.
		LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaerominimap_map_redraw_cap applies (the minimap picture is redrawn at most " + (1_000_000_000L / Value.INTERVAL_NS) + " times per second)");
	}
}
