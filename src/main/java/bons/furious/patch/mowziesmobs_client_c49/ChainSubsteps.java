package bons.furious.patch.mowziesmobs_client_c49;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Mowzie's Mobs chain simulation substep clamp: bounds how many substeps Mowzie's Mobs chains simulate per frame. */
public final class ChainSubsteps {
    /** ID in the Pure config file. */
    public static final String KEY = "mowziesmobs_dynamic_chain_substep_cap";
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Property bons_and_furious.mowziesmobsDynamicChainSubstepCap (off switch). Read per call; the clamp only happens on frames that would run more substeps than the cap. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsDynamicChainSubstepCap", "true"));

    /** Substeps per frame, 4 by default. The pure config file moves this within 1 to 64. */
    public static final int CAP = PureConfig.intValue(KEY, 4, 1, 64);

    private static volatile boolean announced;

    private ChainSubsteps() {
    }

    /** The patched substep count: the requested number, or the cap when the requested number is larger and the patch is on. */
    public static int cap(int substeps) {
        // Pass-through when off or within the cap. With the default cap of 4, a request for 3
        // stays 3 and a request for 10 becomes 4. CAP is fixed at class load; only enabled is read
        // per call.
        if (!enabled || substeps <= CAP) {
            return substeps;
        }
        // Logged only on the first frame that is actually clamped.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Mowzie's Mobs chains simulate at most {} substeps per frame)", KEY, CAP);
        }
        return CAP;
    }
}
