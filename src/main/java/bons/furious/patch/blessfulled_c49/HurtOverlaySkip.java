package bons.furious.patch.blessfulled_c49;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aqutheseal.blessfulled.BSClientConfig;
import org.aqutheseal.blessfulled.util.HurtTypes;

/**
 * Blessfulled: skips its GeckoLib hurt overlay work for mobs on which the overlay has nothing to show.
 *
 * <p>Each switch is read from a system property and is on unless set to {@code false}.
 */
public final class HurtOverlaySkip {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Skips the hurt overlay for a mob without a last damage source. */
    public static volatile boolean nullSourceFix = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.blessfulledGeckolibOverlayNullSource", "true"));

    /** Skips the hurt overlay while the mob's hurt time is at most one tick. */
    public static volatile boolean invisibleSkip = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.blessfulledInvisibleOverlaySkip", "true"));

    /**
     * Set on the first skip so each log line is not repeated for every mob that takes this path.
     */
    private static volatile boolean announcedNull;
    private static volatile boolean announcedInvisible;

    private HurtOverlaySkip() {}

    /** {@code true} when the hurt overlay can be skipped for a mob without a last damage source. */
    public static boolean nullSourceSkip(Object entity) {
        // A switch turned off, or an entity that is not a LivingEntity, returns false and leaves
        // the overlay to the shipped code.
        if (!nullSourceFix || !(entity instanceof LivingEntity living)) return false;
        // A mob with a known damage source is handled as shipped.
        if (living.m_21225_() != null) return false;
        // Unless the overlay is limited to player hits, a mob still in its hurt time is handled as shipped.
        if (BSClientConfig.hurtConfiguration != HurtTypes.ONLY_BY_PLAYER && living.f_20916_ > 1) return false;
        if (!announcedNull) {
            announcedNull = true;
            LOGGER.info("Bons and Furious: blessfulled_geckolib_overlay_null_source applies (Blessfulled's GeckoLib hurt overlay handles mobs without a damage source)");
        }
        return true;
    }

    /** {@code true} when the mob's hurt time is at most one tick, so the hurt overlay is not drawn. */
    public static boolean invisible(Object entity) {
        if (!invisibleSkip || !(entity instanceof LivingEntity living)) return false;
        // Example: a hurt time of 0 or 1 is skipped, while 2 or more is drawn as shipped.
        if (living.f_20916_ > 1) return false;

        // This flag is kept apart from announcedNull, so each switch logs its own line once.
        if (!announcedInvisible) {
            announcedInvisible = true;
            LOGGER.info("Bons and Furious: blessfulled_invisible_overlay_skip applies (Blessfulled's hurt overlay is not drawn while it is invisible)");
        }
        return true;
    }
}
