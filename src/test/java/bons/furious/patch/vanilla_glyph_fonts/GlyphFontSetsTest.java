/*
 * Tests GlyphFontSets: memo() follows the static enabled switch, and verify() compares two
 * FontSets, counting every call in SHADOW_CHECKS and only calls with different instances in
 * SHADOW_MISMATCHES.
 */
package bons.furious.patch.vanilla_glyph_fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class GlyphFontSetsTest {
    @Test
    void fontSetsAreRememberedUnlessSwitchedOff() {
        assertTrue(GlyphFontSets.memo());
        GlyphFontSets.enabled = false;
        // The finally block turns enabled back on, so later tests see the patch on even if the
        // assertion fails.
        try {
            assertFalse(GlyphFontSets.memo());
        } finally {
            GlyphFontSets.enabled = true;
        }
    }

    @Test
    void shadowCountsOnlyAnotherFontSetAsAMismatch() {
        FontSet kept = new FontSet();
        // The counters are shared statics that other tests may already have bumped, so only the
        // change from these two calls is checked.
        long checks = GlyphFontSets.SHADOW_CHECKS.get();
        long mismatches = GlyphFontSets.SHADOW_MISMATCHES.get();
        // Passing the same instance twice counts as a check but not a mismatch; a new FontSet
        // counts as both.
        GlyphFontSets.verify(kept, kept, new ResourceLocation("default"));
        GlyphFontSets.verify(kept, new FontSet(), new ResourceLocation("default"));
        assertEquals(checks + 2, GlyphFontSets.SHADOW_CHECKS.get());
        assertEquals(mismatches + 1, GlyphFontSets.SHADOW_MISMATCHES.get());
    }
}
