package bons.furious.patch.extrahnn_coo49;

import bons.pure.config.PureConfig;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extra HNN's data models in the renderer.
 *
 * Draw at most "cap" model entities for data model items and skip the rest.
 */
public final class ModelRenderCap {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.extrahnnRenderedModelCap", "true"));

    /** Read from the config, bounded to 0..1024; zero means no cap. */
    private static final class Value {
        /**
         * Read once on first use, with a default of 4; the cap then stays fixed for the run.
         */
        static final int CAP = bons.pure.config.PureConfig.intValue(
            "extrahnn_rendered_model_cap", 4, 0, 1024);
    }

    /** Items whose model was not drawn for being over the cap. */
    public static final AtomicLong SKIPPED = new AtomicLong();
    private static volatile boolean announced;

    private ModelRenderCap() {}

    public static int cap() {
        return Value.CAP;
    }

    /** Whether a data model item, counted from zero, may draw. */
    public static boolean draws(final int index) {
        if (!enabled) return true;
        final int max = Value.CAP;
        // With a cap of 4, indexes 0 to 3 draw and index 4 onward is skipped; a cap of 0 draws
        // everything.
        if (max == 0 || index < max) return true;
        // Counts each refused call.
        SKIPPED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: extrahnn_rendered_model_cap applies (data model items"
                + " draw at most {} model entities)", max);
        }
        return false;
    }
}
