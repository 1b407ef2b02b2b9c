package bons.furious.patch.vanilla_drops_c49;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Behind {@code vanilla_block_drops_centred}: the block-drop spawn offsets collapse to zero so
 * drops appear at the block centre and pop straight up. Toggled by the system property
 * {@code bons_and_furious.vanillaBlockDropsCentred} (on unless set to {@code false}).
 */
public final class CentredDrops {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Read once at class load; any value but "false", in any case, leaves it on. Public and
     * volatile, so a runtime flip reaches all threads.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaBlockDropsCentred", "true"));
    private static volatile boolean announced;

    private CentredDrops() {
    }

    /**
     * Replacement for the spawn-offset {@code Mth.nextDouble}: zero while enabled, the vanilla
     * sample otherwise.
     */
    public static double offset(RandomSource source, double minInclusive, double maxExclusive) {
        if (!enabled) {
            // Passes the range through unchanged, keeping the vanilla spread.
            return Mth.m_216263_(source, minInclusive, maxExclusive);
        }
        // Logs only on the first centred offset; disabled calls never set the flag.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_block_drops_centred applies "
                    + "(block drops appear at the block centre and hop straight up)");
        }
        return 0.0;
    }

    /**
     * Builds the drop entity: while enabled it starts with a straight-up motion of 0.2 and no
     * horizontal motion; disabled uses the vanilla constructor.
     */
    public static ItemEntity item(Level level, double x, double y, double z, ItemStack stack) {
        // Same flag as offset, so centring and straight-up motion switch together.
        return enabled
                ? new ItemEntity(level, x, y, z, stack, 0.0, 0.2, 0.0)
                : new ItemEntity(level, x, y, z, stack);
    }
}
