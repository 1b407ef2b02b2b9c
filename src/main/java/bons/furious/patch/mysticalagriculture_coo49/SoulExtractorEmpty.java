package bons.furious.patch.mysticalagriculture_coo49;

import com.blakebr0.cucumber.inventory.BaseItemStackHandler;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;

/**
 * mysticalagriculture_soul_extractor_empty_skip: a Soul Extractor whose input slot
 * is empty looks no recipe up.
 */
public final class SoulExtractorEmpty {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mysticalagricultureSoulExtractorEmptySkip", "true"));

    private static volatile boolean announced;

    private SoulExtractorEmpty() {}

    /** Whether the input slot holds nothing, announcing the first time it says so. */
    public static boolean empty(BaseItemStackHandler inventory) {
        ItemStack stack = inventory.getStackInSlot(0);
        // A null stack and a stack holding items both give false, so the recipe look-up still runs
        // for them. Only an empty stack gives true.
        if (stack == null || !stack.m_41619_()) {
            return false;
        }
        // The log is written on the first true, not on the first call.
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info(
                    "Bons and Furious: mysticalagriculture_soul_extractor_empty_skip applies"
                    + " (a Soul Extractor with an empty input slot looks no recipe up)");
        }
        return true;
    }
}
