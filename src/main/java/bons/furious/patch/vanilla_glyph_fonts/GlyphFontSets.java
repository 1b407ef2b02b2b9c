package bons.furious.patch.vanilla_glyph_fonts;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Switches and shadow verification for remembering the font set per font within one drawn string.
 * Stands aside when ImmediatelyFast already does the same.
 */
public final class GlyphFontSets {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Any value but "false" (in any case) leaves it on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaGlyphFontSetMemo", "true"));

    /** Check each remembered font set against a fresh lookup. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaGlyphFontSetMemo.shadow");
    /**
     * Boolean.getBoolean is true only for the value "true", so shadow checks are off by default
     * and fixed when the class loads.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Shared by both branches of memo(), so only one of the two messages is ever logged.
     */
    private static volatile boolean announced;

    private GlyphFontSets() {
    }

    /** Whether font sets should be remembered per font; false when disabled or ImmediatelyFast is present. */
    public static boolean memo() {
        if (!enabled) {
            return false;
        }
        // PRESENT is computed when the nested class first loads, so detection runs only once
        // memo() is reached while enabled.
        if (ImmediatelyFastMemo.PRESENT) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_glyph_font_set_memo stands aside: ImmediatelyFast's fast_text_lookup already remembers the font set per string");
            }
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info(
                    "Bons and Furious: vanilla_glyph_font_set_memo applies (each drawn string looks its font set up once per font){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return true;
    }

    /** Shadow mode: counts cases where the remembered font set differs from the looked-up one and logs the first 20. */
    public static void verify(Object remembered, Object looked, Object fontId) {
        SHADOW_CHECKS.incrementAndGet();
        // Font sets are compared by reference, not by equals.
        if (remembered != looked) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged, but all of them are counted.
            if (mismatches <= 20) {
                LOGGER.warn(
                        "Bons and Furious: vanilla_glyph_font_set_memo shadow mismatch #{}: font {} gave another font set within one string",
                        mismatches, fontId);
            }
        }
    }

    /** Detects ImmediatelyFast by the field it adds to {@code Font$StringRenderOutput}. */
    static final class ImmediatelyFastMemo {
        static final boolean PRESENT = detect();

        private ImmediatelyFastMemo() {
        }

        private static boolean detect() {
            try {
                // Passing false to initialize loads the class without running its static
                // initializers.
                Class<?> output = Class.forName(
                        "net.minecraft.client.gui.Font$StringRenderOutput", false, GlyphFontSets.class.getClassLoader());
                for (Field field : output.getDeclaredFields()) {
                    // Matched by field name only; the field's type is not checked.
                    if (field.getName().equals("immediatelyFast$lastFontStorage")) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable throwable) {
                return false;
            }
        }
    }
}
