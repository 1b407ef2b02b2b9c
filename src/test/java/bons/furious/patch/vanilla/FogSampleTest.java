/*
 * Tests FogSample.sample, which on the render thread reuses one original sample while the
 * position, level and float argument stay the same, and calls original again when any of them
 * changes. Off the render thread, or while switched off, every call samples.
 */
package bons.furious.patch.vanilla;

import static bons.furious.TestSupport.onRenderThread;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FogSampleTest {
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Counts each sample and returns a fixed vector.
     */
    private final Operation<Vec3> original = args -> {
        calls.incrementAndGet();
        return new Vec3(0.5, 0.6, 0.7);
    };

    @Test
    void oneSampleServesTheFrameUntilAnInputChanges() throws Exception {
        ClientLevel level = new ClientLevel();
        Vec3 at = new Vec3(1, 2, 3);
        onRenderThread(() -> {
            Vec3 first = FogSample.sample(at, null, original, level, 0.25f);
            // An equal but new Vec3 reuses the sample (1 call); a new float makes 2, a new
            // position 3, and a new level 4.
            assertSame(first, FogSample.sample(new Vec3(1, 2, 3), null, original, level, 0.25f));
            assertEquals(1, calls.get());
            FogSample.sample(at, null, original, level, 0.5f);
            FogSample.sample(new Vec3(1, 2, 4), null, original, level, 0.5f);
            FogSample.sample(new Vec3(1, 2, 4), null, original, new ClientLevel(), 0.5f);
            assertEquals(4, calls.get());
        });
    }

    @Test
    void offTheRenderThreadOrSwitchedOffEveryCallSamples() throws Exception {
        ClientLevel level = new ClientLevel();
        Vec3 at = new Vec3(5, 6, 7);
        FogSample.sample(at, null, original, level, 0.25f);
        FogSample.sample(at, null, original, level, 0.25f);
        FogSample.enabled = false;
        try {
            onRenderThread(() -> {
                FogSample.sample(at, null, original, level, 0.25f);
                FogSample.sample(at, null, original, level, 0.25f);
            });
        } finally {
            FogSample.enabled = true;
        }
        // Two calls off the render thread and two while disabled each sample, giving 4.
        assertEquals(4, calls.get());
    }
}
