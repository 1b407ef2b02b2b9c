package bons.furious.patch.companions_coo49;

import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TeslaDistances {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch, read from a system property; "false" turns the patch off. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.companionsTeslaLazyDistances", "true"));

    /** Shadow validation mode flag. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.companionsTeslaLazyDistances.shadow");

    /** Number of deferred rebuild requests. */
    public static final AtomicLong DEFERRED = new AtomicLong();
    /** Number of distance rebuilds that ran. */
    public static final AtomicLong REBUILDS = new AtomicLong();

    /** Live network map, keyed by dimension. */
    public static volatile Map<ResourceKey<Level>, TeslaNetwork> networks;

    /** First-use announcement only. */
    private static volatile boolean announced;

    private TeslaDistances() {}

    /** Returns the existing network for a server level, or null; never creates one. */
    public static TeslaNetwork existing(Level level) {
        // Read the volatile field once so the null check and the lookup use the same map.
        Map<ResourceKey<Level>, TeslaNetwork> map = networks;
        // Returns null, and creates nothing, when the map is unset, the level is null, or f_46443_
        // is set on it.
        if (map == null || level == null || level.f_46443_) return null;
        return map.get(level.m_46472_());
    }

    /** Records a deferred rebuild request and announces the patch once. */
    public static void deferred() {
        // Counted before the announcement check, so every request is counted, not only the first.
        DEFERRED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: companions_tesla_lazy_distances: tesla network distances are rebuilt once per burst of changes");
        }
    }

    /** Records a distance rebuild that ran. */
    public static void rebuilt() {
        REBUILDS.incrementAndGet();
    }
}
