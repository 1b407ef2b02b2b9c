/*
 * Checks that SpriteDirect draws a sprite directly only at full opacity, and sends it through the
 * buffer otherwise or when switched off.
 */
package bons.furious.patch.pickupnotifier_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

class SpriteDirectTest {
    /**
     * The counters are static and keep growing, so one begin, prepare and draw pass is measured as
     * the change in each: index 0 holds the direct count and index 1 the buffered count.
     */
    private static long[] render(float opacity) {
        long direct = SpriteDirect.directSprites, buffered = SpriteDirect.bufferedSprites;
        SpriteDirect.begin(opacity);
        SpriteDirect.prepare();
        SpriteDirect.draw(new GuiGraphics(null));
        return new long[] {SpriteDirect.directSprites - direct, SpriteDirect.bufferedSprites - buffered};
    }

    @Test
    void onlyFullyOpaqueSpritesAreDrawnDirectly() {
        assertEquals(1, render(1.0f)[0]);
        assertEquals(1, render(0.5f)[1]);
        // Even 0.999 opacity is buffered.
        assertEquals(1, render(0.999f)[1]);
    }

    @Test
    void switchedOffEverySpriteGoesThroughTheBuffer() {
        SpriteDirect.enabled = false;
        try {
            assertEquals(1, render(1.0f)[1]);
        } finally {
            SpriteDirect.enabled = true;
        }
    }
}
