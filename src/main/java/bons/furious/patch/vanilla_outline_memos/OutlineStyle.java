/*
 * Memoizes the last withColor recolouring for outlined text. recolour wraps the original call and
 * keeps one Kept record of input style, colour and result. It returns the stored result while the
 * same style instance comes back with the same colour, and any other input replaces the record. In
 * shadow mode a hit recolours again, compares the two with same and returns the fresh style.
 */
package bons.furious.patch.vanilla_outline_memos;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Style;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared guts for {@code vanilla_outline_style_memo}: outlined text reuses the recoloured style of the glyph style it recoloured last
 * instead of calling {@code withColor} again.
 */
public final class OutlineStyle {

	/** {@code -Dbons_and_furious.outlineStyleMemo=false} turns the patch off. On by default. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.outlineStyleMemo", "true"));

	/** {@code -Dbons_and_furious.outlineStyleMemo.shadow=true} recolours every glyph style again and compares it to the kept one. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.outlineStyleMemo.shadow");

	/** Shadow-only counters. Zero outside shadow mode. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** The last input style, its colour and the recoloured result. */
	private record Kept(Style in, int colour, Style out) {
	}

	private static volatile boolean announced;
	private static volatile Kept kept;

	private OutlineStyle() {
	}

	/**
	 * Returns the kept result when the same style is recoloured with the same colour again; otherwise calls {@code original} and keeps
	 * its result. Style subclasses and a disabled patch go straight to {@code original}.
	 */
	public static Style recolour(final Style style, final int colour, final Operation<Style> original) {
		// The exact-class check leaves Style subclasses to original, so the memo never stores a
		// subclass result; a null style also goes straight through.
		if (!enabled || style == null || style.getClass() != Style.class) {
			return original.call(style, colour);
		}

		final Kept kept = OutlineStyle.kept;
		// The style is matched by identity and the colour by value. For example, the same style
		// asked with 0xFFFFFF after 0x000000 misses and replaces the record.
		if (kept != null && kept.in == style && kept.colour == colour) {
			return SHADOW ? shadow(kept, original) : kept.out;
		}

		final Style styled = original.call(style, colour);
		// The record is replaced on every miss, so it always holds the latest recolouring.
		OutlineStyle.kept = new Kept(style, colour, styled);

		// The log line waits for the first miss, so it appears only once recolour actually stores
		// a result.
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: vanilla_outline_style_memo: outlined text reuses the recoloured style of each glyph style{}",
					SHADOW ? " (SHADOW MODE: withColor runs for every glyph and is compared)" : "");
		}
		return styled;
	}

	/** Shadow verification: recolour again, compare with the kept result and return the fresh style. */
	private static Style shadow(final Kept kept, final Operation<Style> original) {
		final Style styled = original.call(kept.in, kept.colour);
		SHADOW_CHECKS.incrementAndGet();
		// same is stricter than equals, so a result that equals the kept one but differs in a
		// checked field, or has no colour, still counts as a mismatch.
		if (!same(styled, kept.out) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: vanilla_outline_style_memo SHADOW MISMATCH {}: withColor gave {}, kept {}",
					SHADOW_MISMATCHES.get(), styled, kept.out);
		}
		return styled;
	}

	/**
	 * Whether both styles have a colour and match field by field as well as by {@code equals}.
	 */
	public static boolean same(final Style in, final Style out) {
		// Both colours must be non-null first, so two colourless styles never count as the same.
		// Then come the colours' m_131265_ values with ==, the colours by equals, nine more
		// getters with ==, and finally Style.equals.
		return in.m_131135_() != null
				&& out.m_131135_() != null
				&& in.m_131135_().m_131265_() == out.m_131135_().m_131265_()
				&& Objects.equals(in.m_131135_(), out.m_131135_())
				&& in.m_131154_() == out.m_131154_()
				&& in.m_131161_() == out.m_131161_()
				&& in.m_131168_() == out.m_131168_()
				&& in.m_131171_() == out.m_131171_()
				&& in.m_131176_() == out.m_131176_()
				&& in.m_131182_() == out.m_131182_()
				&& in.m_131186_() == out.m_131186_()
				&& in.m_131189_() == out.m_131189_()
				&& in.m_131192_() == out.m_131192_()
				&& in.equals(out);
	}
}
