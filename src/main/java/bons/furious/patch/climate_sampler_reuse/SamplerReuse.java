/*
 * Holds the climate sampler reuse switch and two counters. served counts calls answered from the
 * kept sampler and logs once on the first; made counts each build. The counters are atomic, so
 * concurrent callers do not lose increments, and ACTIVE is fixed at class load.
 */
package bons.furious.patch.climate_sampler_reuse;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switch and counters of the {@code climate_sampler_reuse} patch: a noise chunk hands back the climate sampler it
 * built last when the same router and spawn list come in again ({@code NoiseChunkSamplerReuseMixin}).
 */
public final class SamplerReuse {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless {@code -Dbons_and_furious.climateSamplerReuse=false}; when off, every call builds. */
    public static final boolean ACTIVE = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.climateSamplerReuse", "true"));

    /** Calls answered with the kept sampler. */
    public static final AtomicLong SERVED = new AtomicLong();
    /** Samplers built. */
    public static final AtomicLong MADE = new AtomicLong();

    /**
     * Only served announces, so a run in which every call builds never logs the patch line.
     */
    private static volatile boolean announced;

    private SamplerReuse() {
    }

    /** Counts a call answered with the kept sampler and announces the patch once. */
    public static void served() {
        SERVED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: climate_sampler_reuse applies (a noise chunk reuses its climate sampler for the same router and spawn list)");
        }
    }

    /** Counts a sampler built. */
    public static void made() {
        MADE.incrementAndGet();
    }
}
