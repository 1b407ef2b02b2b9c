package bons.furious.patch.simplyswords_footfalls;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Simply Swords skip its footfall handling for swords a player carries but does not hold in the main hand:
 * the entity is handed back as null for them, and unchanged otherwise.
 */
public final class FootfallsUnheld {

    /**
     * Identifies this patch in the one-time log line.
     */
    public static final String KEY = "simplyswords_footfalls_unheld_skip";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsFootfallsUnheldSkip", "true"));

    public static long skipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private FootfallsUnheld() {}

    /**
     * Hands back null only when enabled, the entity is a Player and its main-hand stack is not
     * this exact instance. Any other entity, null included, is returned as given.
     */
    public static Entity entity(Entity entity, ItemStack item) {
        // The test is by reference, so an equal copy of the held stack still counts as not held.
        if (enabled && entity instanceof Player owner && owner.m_6844_(EquipmentSlot.MAINHAND) != item) {
            skipped++;
            if (!announced) {
                announce();
            }
            return null;
        }
        return entity;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (Simply Swords no longer reads its config file for footfalls of swords that are not in the main hand)", KEY);
    }
}
