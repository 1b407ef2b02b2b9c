package bons.furious.patch.corpse_coo49;

import de.maxhenkel.corpse.corelib.death.Death;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;

/**
 * Checks whether a corpse's stored inventories are empty with plain loops instead of streams.
 */
public final class CorpseScans {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.corpseIdleScanStreamless", "true"));

    private static volatile boolean announced;

    private CorpseScans() {}

    /**
     * Whether main, armour and offhand inventories hold no item at all.
     */
    public static boolean mainEmpty(Death death) {
        // Announced on the first call from either method.
        if (!announced) announce();

        // Short-circuits: the armour and offhand lists are read only when every earlier list is
        // empty.
        return allEmpty(death.getMainInventory())
                && allEmpty(death.getArmorInventory())
                && allEmpty(death.getOffHandInventory());
    }

    /**
     * Whether the additional items list holds no item at all.
     */
    public static boolean additionalEmpty(Death death) {
        if (!announced) announce();

        return allEmpty(death.getAdditionalItems());
    }

    /**
     * True only if every element reports m_41619_ as true. An empty list gives true.
     */
    static boolean allEmpty(NonNullList<ItemStack> list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            if (!list.get(i).m_41619_()) return false;
        }

        return true;
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious")
                .info("Bons and Furious: corpse_idle_scan_streamless applies "
                        + "(corpses check their stored items with plain loops instead of streams)");
    }
}
