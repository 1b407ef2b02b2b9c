/*
 * SkySample keeps blended sky and fog colours so the blend is sampled less often. sky reuses a
 * sample within a frame, between beginFrame and endFrame, for the same camera position. skyPerTick
 * reuses one sample until skyTick, whatever the position; fogPerTick reuses until fogTick, but
 * only for the same float argument. A level with other special effects is sampled every time. The
 * state is static, so each test ends any open frame and resets.
 */
package bons.furious.patch.vanilla_sky_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SkySampleTest {
    /**
     * Passed through to the calls; the blend operation below never uses it.
     */
    private static final CubicSampler.Vec3Fetcher FETCHER = new CubicSampler.Vec3Fetcher() {
    };

    private final AtomicInteger samples = new AtomicInteger();
    /**
     * Counts real samples and returns a fixed colour.
     */
    private final Operation<Vec3> blend = args -> {
        samples.incrementAndGet();
        return new Vec3(0.5, 0.6, 1.0);
    };
    private final ClientLevel level = new ClientLevel();

    @AfterEach
    void forget() {
        // Ends any frame a test left open before resetting.
        SkySample.endFrame();
        SkySample.reset();
    }

    private Vec3 sky(double x) {
        return SkySample.sky(new Vec3(x, 64, 0), FETCHER, blend, level, level.m_7062_());
    }

    @Test
    void theSkyBlendIsSampledOncePerFrameAndCameraPosition() {
        SkySample.beginFrame();
        Vec3 first = sky(1);
        // The same frame and position give back the same object after one sample.
        assertSame(first, sky(1));
        assertEquals(1, samples.get());
        // A different camera x is sampled again.
        sky(2);
        assertEquals(2, samples.get(), "another camera position");
        SkySample.endFrame();

        // Outside a frame every call samples.
        sky(2);
        assertEquals(3, samples.get(), "outside a frame");
        SkySample.beginFrame();
        sky(2);
        assertEquals(4, samples.get(), "a new frame");
    }

    @Test
    void theSkyAndFogBlendsAreSampledOncePerClientTick() {
        // Makes the test thread the render thread for the per-tick calls.
        RenderSystem.initRenderThread();
        Vec3 sky = SkySample.skyPerTick(new Vec3(1, 64, 0), FETCHER, blend, level, level.m_7062_());
        // Within one tick a different position still reuses the first sky sample; after skyTick
        // the next call samples, so the count reaches 2.
        assertSame(sky, SkySample.skyPerTick(new Vec3(9, 64, 0), FETCHER, blend, level, level.m_7062_()));
        SkySample.skyTick();
        SkySample.skyPerTick(new Vec3(9, 64, 0), FETCHER, blend, level, level.m_7062_());
        assertEquals(2, samples.get());

        // The fog sample at 0.5 is reused, 0.25 samples anew and so does the call after fogTick: 3
        // more, for 5 in total.
        Vec3 fog = SkySample.fogPerTick(new Vec3(1, 64, 0), FETCHER, blend, level, 0.5f);
        assertSame(fog, SkySample.fogPerTick(new Vec3(1, 64, 0), FETCHER, blend, level, 0.5f));
        SkySample.fogPerTick(new Vec3(1, 64, 0), FETCHER, blend, level, 0.25f);
        SkySample.fogTick();
        SkySample.fogPerTick(new Vec3(1, 64, 0), FETCHER, blend, level, 0.25f);
        assertEquals(5, samples.get());

        // A level built with its own special-effects object samples on both calls, taking the
        // count from 5 to 7.
        ClientLevel modded = new ClientLevel(new DimensionSpecialEffects() {
        });
        SkySample.fogPerTick(new Vec3(1, 64, 0), FETCHER, blend, modded, 0.25f);
        SkySample.fogPerTick(new Vec3(1, 64, 0), FETCHER, blend, modded, 0.25f);
        assertEquals(7, samples.get(), "a level with other effects samples every time");
    }
}
