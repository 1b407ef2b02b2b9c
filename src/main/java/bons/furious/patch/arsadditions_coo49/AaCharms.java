package bons.furious.patch.arsadditions_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets charms tick from a living entity's inventory only while held in either hand.
 */
public final class AaCharms {
    static final String KEY = "arsadditions_charm_held_only_inventory_tick";
    /** The default enables it. */
    public static volatile boolean heldOnly = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.arsadditionsCharmHeldOnlyInventoryTick", "true"));
    public static long skipped;
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private AaCharms() {}

    /** A stack that is in neither hand is skipped. */
    public static boolean skipStowed(ItemStack stack, Entity entity) {
        // When the switch is off, or the entity is not living, the stack ticks as before.
        if (!heldOnly || !(entity instanceof LivingEntity living)) {
            return false;
        }
        // This is an identity comparison, so only the exact stack object in either hand counts. An
        // equal copy elsewhere in the inventory is still skipped.
        if (stack == living.m_21205_() || stack == living.m_21206_()) {
            return false;
        }
        skipped++;
        // The log line is written once, on the first skip.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: charms tick from the inventory only while held", KEY);
        }
        return true;
    }
}
