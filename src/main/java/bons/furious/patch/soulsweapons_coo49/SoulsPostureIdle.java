package bons.furious.patch.soulsweapons_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.soulsweaponry.entitydata.PostureData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes Soulslike Weaponry skip its maximum-posture loss computation for entities whose posture is 0.
 */
public final class SoulsPostureIdle {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * On by default; only "false", in any letter case, turns it off.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.soulsweaponsIdlePostureMaxSkip", "true"));

    /**
     * Counts the calls answered with Integer.MAX_VALUE.
     */
    public static long skipped;

    private static volatile boolean announced;

    private SoulsPostureIdle() {
    }

    /**
     * The maximum-posture loss for {@code entity}: {@link Integer#MAX_VALUE} (skip) at 0 posture,
     * otherwise the original answer.
     */
    public static int maxPostureLoss(LivingEntity entity, Operation<Integer> original) {
        // Any posture at or below 0 takes the skip, and the original computation is then never
        // called.
        if (enabled && PostureData.getPosture(entity) <= 0) {
            ++skipped;
            if (!announced) announce();
            return Integer.MAX_VALUE;
        }

        return original.call(entity);
    }

    private static void announce() {
        announced = true;

        LOGGER.info("Bons and Furious: soulsweapons_idle_posture_max_skip applies " +
                "(Soulslike Weaponry skips the maximum posture of entities at 0 posture)");
    }
}
