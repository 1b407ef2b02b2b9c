/*
 * Short-cuts palette lookups for chunk sections that hold a single value. valueFor reads that
 * value through the SingleValuePaletteAccess accessor instead of calling the palette's m_5795_.
 * Every other case falls back to m_5795_. The one-time log fires only when the short-cut actually
 * returns a value.
 */
package bons.furious.patch.vanilla_lookup_loops;

import bons.furious.mixin.vanilla_lookup_loops.SingleValuePaletteAccess;

import com.mojang.logging.LogUtils;

import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.SingleValuePalette;

import org.slf4j.Logger;

/**
 * Shared guts for {@code vanilla_single_value_section_get}: single-value chunk sections answer lookups from their value.
 */
public final class SingleValueSections {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * {@code -Dbons_and_furious.singleValueSectionGet=false} turns the whole patch off. On by default.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.singleValueSectionGet", "true"));

	private static volatile boolean announced;

	private SingleValueSections() {
	}

	/**
	 * The palette entry for {@code id}. A {@code SingleValuePalette} asked for id 0 answers from its value directly; otherwise, or
	 * while that value is unset, the palette itself is asked.
	 */
	public static Object valueFor(final Palette palette, final int id) {
		// The exact-class check keeps subclasses out, and only id 0 is answered directly. Any
		// other id, for example 3, goes to m_5795_, so the palette's own handling of it stays in
		// place.
		if (palette.getClass() == SingleValuePalette.class && id == 0 && enabled) {
			final Object state = ((SingleValuePaletteAccess) palette).bons$value();
			// A null value is never returned from the short-cut; it falls through to m_5795_, and
			// the log step is skipped.
			if (state != null) {
				if (!announced) {
					announced = true;
					LOGGER.info("Bons and Furious: vanilla_single_value_section_get applies (single-value chunk sections answer lookups from their value)");
				}

				return state;
			}
		}

		return palette.m_5795_(id);
	}
}
