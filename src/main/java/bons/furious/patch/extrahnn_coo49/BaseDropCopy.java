package bons.furious.patch.extrahnn_coo49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extra HNN's data models in the Ultimate Simulation Chamber.
 *
 * The chamber works on a copy of the model's base drops, so it no longer writes into
 * the data models' own stacks.
 */
public final class BaseDropCopy {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.extrahnnUltimateChamberBaseDropCopy", "true"));

    public static final AtomicLong COPIED = new AtomicLong();
    private static volatile boolean announced;

    private BaseDropCopy() {}

    public static net.minecraft.world.item.ItemStack base(final net.minecraft.world.item.ItemStack model) {
        // Off: the chamber gets the model's own stack.
        if (!enabled) return model;
        // Counted on every call; nothing is reused between calls.
        COPIED.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: extrahnn_ultimate_chamber_base_drop_copy applies"
                + " (the Ultimate Simulation Chamber no longer writes into the data models'"
                + " base drops)");
        }
        // The chamber writes into the returned stack, not into the model argument.
        return model.m_41777_();
    }
}
