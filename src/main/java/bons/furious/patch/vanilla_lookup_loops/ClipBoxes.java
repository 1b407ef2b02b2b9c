/*
 * Lets ray tests keep one unmodifiable box list per block shape instead of rebuilding it each
 * time. keepable decides from the exact runtime class whether a shape may take part, keep makes
 * the stored copy and writes the first-use log line, and shadow fetches the list again through
 * m_83299_ and compares it with the stored one. Both switches are read from system properties when
 * the class loads, and enabled stays writable at runtime.
 */
package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.SliceShape;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.slf4j.Logger;

/**
 * Shared guts for {@code vanilla_clip_shape_box_memo}: ray tests reuse the box list of each block shape instead of asking the shape
 * ({@code VoxelShape#m_83299_()}) to build it again. Only {@code ArrayVoxelShape}, {@code CubeVoxelShape} and {@code SliceShape} themselves
 * qualify; every other shape falls through and keeps rebuilding like vanilla.
 */
public final class ClipBoxes {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * {@code -Dbons_and_furious.clipShapeBoxMemo=false} turns the whole patch off. On by default.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.clipShapeBoxMemo", "true"));

	/**
	 * {@code -Dbons_and_furious.clipShapeBoxMemo.shadow=true} fetches the box list again and compares it with the kept one
	 * (counted, logged on mismatch).
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.clipShapeBoxMemo.shadow");

	/** Shadow-only counters. Zero outside shadow mode. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/**
	 * Set on the first keep call; it only gates the single info line and never changes what keep
	 * returns.
	 */
	private static volatile boolean announced;

	private ClipBoxes() {
	}

	/**
	 * Whether the box list of this shape may be kept: only for exactly {@code ArrayVoxelShape}, {@code CubeVoxelShape} or
	 * {@code SliceShape}, never for their subclasses.
	 */
	public static boolean keepable(final VoxelShape shape) {
		final Class<?> clazz = shape.getClass();
		// Classes are compared with == rather than instanceof, so a subclass, which could change
		// how its boxes are built, is never frozen.
		return clazz == ArrayVoxelShape.class
				|| clazz == CubeVoxelShape.class
				|| clazz == SliceShape.class;
	}

	/**
	 * Returns an immutable copy of the box list to keep. Logs once, when the patch first applies.
	 */
	public static List<AABB> keep(final List<AABB> list) {
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: vanilla_clip_shape_box_memo applies (ray tests reuse each block shape's box list){}",
					SHADOW ? " - shadow verification on" : "");
		}
		// List.copyOf gives an unmodifiable list, so no caller can alter the stored boxes; it
		// throws on a null list or on null elements.
		return List.copyOf(list);
	}

	/** Shadow verification: fetch the fresh list and compare it to the kept one. Returns the fresh list in every case. */
	public static List<AABB> shadow(final VoxelShape shape, final List<AABB> kept) {
		final List<AABB> fresh = shape.m_83299_();
		SHADOW_CHECKS.incrementAndGet();
		// List.equals compares the AABB elements in order, so the same boxes in a different order
		// also count as a mismatch.
		if (!fresh.equals(kept)) {
			final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged, but counting goes on; for example, the 21st
			// mismatch raises SHADOW_MISMATCHES to 21 without a warning.
			if (mismatches <= 20) {
				LOGGER.warn("Bons and Furious: vanilla_clip_shape_box_memo shadow mismatch #{}: {} kept {} but now has {}",
						mismatches, shape, kept, fresh);
			}
		}
		// The caller gets what the shape builds now rather than the kept copy, so a stale kept
		// list shows up only in the log.
		return fresh;
	}
}
