/*
 * Replaces a missing tick value with a wall-clock tick count on servers where the gate is on, and
 * passes every other value through unchanged.
 */
package bons.furious.patch.lethality_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LethalitySos {
    public static final String KEY = "lethality_sos_name_server_fallback";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.lethalitySosNameServerFallback", "true"));

    private static volatile boolean announced;

    private LethalitySos() {
    }

    /**
     * A null value becomes a boxed Integer; for example, 1000 ms gives 20. The narrowing cast
     * keeps only the low 32 bits of the count.
     */
    public static Object tick(Object value) {
        if (value != null || !enabled) {
            return value;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Backup SOS charms' names are built with Lethality's tick fallback on this server)", KEY);
        }
        // Wall-clock time in 50 ms ticks
        return (int) (System.currentTimeMillis() / 50L);
    }
}
