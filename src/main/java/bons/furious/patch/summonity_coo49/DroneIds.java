package bons.furious.patch.summonity_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code summonity_drone_modifier_id_memo} -- copper drones keep their two modifier ids instead of
 * deriving them again. Toggle: {@code bons_and_furious.summonityDroneModifierIdMemo=false}; the
 * {@code .shadow} property recomputes each reused id and logs disagreements.
 */
public final class DroneIds {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.summonityDroneModifierIdMemo", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.summonityDroneModifierIdMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong REUSES = new AtomicLong();
    private static volatile boolean announced;

    private DroneIds() {}

    /**
     * Records a reuse of {@code cached}; in shadow mode recomputes the id from {@code name} and
     * compares.
     */
    public static void reused(UUID cached, String name, Operation<UUID> recompute) {
        // Every reuse is counted, whether or not shadow mode is on.
        REUSES.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: summonity_drone_modifier_id_memo applies (copper drones keep their two modifier ids)");
        }
        if (SHADOW) {
            // In shadow mode the id is derived again through the wrapped operation, so the saving
            // is lost while verifying.
            UUID truth = recompute.call(name);
            SHADOW_CHECKS.incrementAndGet();
            // The mismatch counter only moves on a disagreement, and only the first 20 are logged.
            if (!cached.equals(truth) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: summonity_drone_modifier_id_memo shadow mismatch for {}: kept {}, computed {}", name, cached, truth);
            }
        }
    }
}
