/*
 * Checks StripFormatting.unchanged, which lets text containing no section sign skip
 * ChatFormatting's strip. It also checks shadow, which compares the strip's input and output,
 * counting every call in SHADOW_CHECKS and each differing pair in SHADOW_MISMATCHES.
 */
package bons.furious.patch.vanilla_text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.ChatFormatting;
import org.junit.jupiter.api.Test;

class StripFormattingTest {
    @Test
    void textWithoutCodesIsWhatTheStripWouldReturn() {
        // Empty text and null are included, and the strip is called on each case to confirm it
        // returns them as given.
        for (String text : new String[] {"plain chat", "", null, "50% off & more"}) {
            assertTrue(StripFormatting.unchanged(text), String.valueOf(text));
            assertEquals(ChatFormatting.m_126649_(text), text);
        }
    }

    @Test
    void anySectionSignLetsTheStripRun() {
        // One section sign anywhere, even at the very end with nothing after it, is enough to
        // refuse the shortcut.
        assertFalse(StripFormatting.unchanged("\u00a7aGreen"));
        assertFalse(StripFormatting.unchanged("end \u00a7"));
        // Not a code, but the strip decides that, not the shortcut.
        assertFalse(StripFormatting.unchanged("\u00a7z"));
    }

    @Test
    void shadowCountsOnlyTextsTheStripChanged() {
        // Both counters are global, so the test works from their values before the calls.
        long checks = StripFormatting.SHADOW_CHECKS.get();
        long mismatches = StripFormatting.SHADOW_MISMATCHES.get();
        StripFormatting.shadow("plain", "plain");
        StripFormatting.shadow(null, null);
        StripFormatting.shadow("\u00a7aGreen", "Green");
        assertEquals(checks + 3, StripFormatting.SHADOW_CHECKS.get());
        assertEquals(mismatches + 1, StripFormatting.SHADOW_MISMATCHES.get());
    }
}
