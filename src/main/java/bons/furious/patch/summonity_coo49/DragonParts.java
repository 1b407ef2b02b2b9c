package bons.furious.patch.summonity_coo49;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code summonity_dragon_parts_memo} -- a Stardust Dragon head reuses its part list for up to
 * {@link #KEEP_TICKS} ticks, as long as none of the parts has been removed.
 */
public final class DragonParts {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.summonityDragonPartsMemo", "true"));
    public static final int KEEP_TICKS = 5;
    public static final AtomicLong REUSES = new AtomicLong();
    private static volatile boolean announced;

    private DragonParts() {}

    /**
     * Whether the list built at tick {@code since} may still serve tick {@code now}.
     */
    public static boolean usable(List<?> parts, long since, long now) {
        // Rejects a null list, a clock that went backwards, or a list 5 or more ticks old. For
        // example, since = 100 serves now = 104 but not 105.
        if (parts == null || now < since || now - since >= KEEP_TICKS) {
            return false;
        }
        for (Object part : parts) {
            // Elements that are not entities are not checked.
            if (part instanceof Entity entity && entity.m_213877_()) {
                return false; // a removed part invalidates the list
            }
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: summonity_dragon_parts_memo applies (a Stardust Dragon head reuses its part list for up to {} ticks)", KEEP_TICKS);
        }
        return true;
    }
}
