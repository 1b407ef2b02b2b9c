/*
 * Tests SaintsHud.skipTail, which the HUD mixin asks once per overlay, together with the frame
 * listener that the first enabled call registers on Forge's event bus. While enabled, the tail
 * stays skipped both before and after the listener has run.
 */
package bons.furious.patch.saintsdragons_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class SaintsHudTest {
    /** The HUD mixin asks skipTail per overlay; the first ask registers the once-per-frame listener. */
    @Test
    void theTailIsSkippedPerOverlayAndDrawnFromTheFrameListener() {
        SaintsHud.enabled = false;
        // When disabled, the call answers false and registers nothing, so the listener exists only
        // after an enabled call.
        assertFalse(SaintsHud.skipTail());
        assertFalse(SaintsHud.registered);

        SaintsHud.enabled = true;
        assertTrue(SaintsHud.skipTail());
        assertTrue(SaintsHud.registered);

        // The frame listener draws the HUD once and leaves the per-overlay tail skipped afterwards.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(480), new GuiGraphics(null), 0.5F));
        assertTrue(SaintsHud.skipTail());

        SaintsHud.enabled = false;
        assertFalse(SaintsHud.skipTail());
        // The switch is static, so it is restored for other tests.
        SaintsHud.enabled = true;
    }
}
