/*
 * Checks the paths where SeamlessCapture lets FancyMenu's own capture run. Off the render thread
 * or with the switch cleared, the wrapped operation is called and counted in stockCaptures, and no
 * readback starts. It also checks that the marker image is recognized by identity alone. Finally,
 * it checks that poll, finishNow and drop do nothing when no readback is pending.
 */
package bons.furious.patch.fancymenu_capture_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SeamlessCaptureTest {
    /**
     * Every stock operation returns this one image, so assertSame can tell that a result came from
     * the wrapped call.
     */
    static final NativeImage FRAME = new NativeImage(4, 3, false);

    /**
     * Wraps FancyMenu's capture: each call is counted and returns FRAME.
     */
    static Operation<NativeImage> stock(AtomicInteger calls) {
        return args -> {
            calls.incrementAndGet();
            return FRAME;
        };
    }

    @Test
    void offTheRenderThreadOrSwitchedOffFancyMenusOwnCaptureRuns() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        RenderTarget target = new RenderTarget() {
        };
        // stockCaptures is shared across tests, so the check is relative to its value at this
        // point.
        long before = SeamlessCapture.stockCaptures;
        // The test thread is not the render thread, so the wrapped capture runs.
        assertSame(FRAME, SeamlessCapture.capture(target, stock(calls)));
        SeamlessCapture.enabled = false;
        try {
            // This runs on the render thread, but with the switch off the wrapped capture still
            // runs.
            TestSupport.onRenderThread(() -> assertSame(FRAME, SeamlessCapture.capture(target, stock(calls))));
        } finally {
            SeamlessCapture.enabled = true;
        }
        assertEquals(2, calls.get());
        assertEquals(before + 2, SeamlessCapture.stockCaptures);
        assertFalse(SeamlessCapture.pending(), "no readback was started");
    }

    @Test
    void theMarkerIsKnownByIdentityAlone() {
        NativeImage marker = SeamlessCapture.marker();
        assertSame(marker, SeamlessCapture.marker());
        assertTrue(SeamlessCapture.isMarker(marker));
        // Any other image instance is not the marker, whatever its size.
        assertFalse(SeamlessCapture.isMarker(new NativeImage(1, 1, false)));
        assertFalse(SeamlessCapture.isMarker(null));
    }

    @Test
    void withNothingPendingThereIsNothingToPollFinishOrDrop() throws Exception {
        // With nothing pending, drop must leave dropped as it was.
        long dropped = SeamlessCapture.dropped;
        TestSupport.onRenderThread(() -> {
            assertNull(SeamlessCapture.poll());
            assertNull(SeamlessCapture.finishNow());
            SeamlessCapture.drop();
        });
        assertEquals(dropped, SeamlessCapture.dropped);
    }

    @Test
    void unhookedScreenshotClassesShowNoForeignHook() {
        // With the screenshot classes as loaded in tests, foreignHook names nothing.
        assertEquals("", SeamlessCapture.foreignHook());
    }
}
