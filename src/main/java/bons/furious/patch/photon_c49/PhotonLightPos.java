/*
 * Holds the kill switch for light-position reuse in Photon tile particles and the counter that
 * reused bumps. reused also logs a single notice the first time it runs.
 */
package bons.furious.patch.photon_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Photon tile particles reuse the BlockPos of their light sample while its coordinates stay the same
 * (TileParticleLightPosMixin).
 */
public final class PhotonLightPos {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Enabled unless the system property is set to {@code false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.photonTileParticleLightPos", "true"));

    /** Light samples served from a held position. */
    public static long reuses;

    private static volatile boolean announced;

    private PhotonLightPos() {}

    /** Counts a reused position; the first one announces. */
    public static void reused() {
        reuses++;
        // The volatile flag keeps later calls from logging again once the first call has set it.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: photon_tile_particle_light_pos applies (Photon tile particles reuse their light-sample position)");
        }
    }
}
