/*
 * Handles the energy write for stores whose class is exactly Energy.Item, putting the stored
 * energy under KEY in the given tag only when the tag lacks a LongTag with that same value. The
 * boolean result says whether the write was handled here, and the first handled write logs a
 * single notice.
 */
package bons.furious.patch.powah_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import owmii.powah.lib.logistics.energy.Energy;

/**
 * Stops an `Item` energy store rewriting a value its tag already holds.
 */
public final class PowahItemWrites {

    /**
     * Only the property value "false", in any case, turns this off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.powahItemEnergySameValueWriteSkip", "true"));

    public static final String COMPOUND = "powah_tile_data";

    public static final String KEY = "energy_stored_main_energy";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private PowahItemWrites() {
    }

    /** Returns whether the write was taken over. */
    public static boolean write(Energy storage, CompoundTag tag, boolean simulate, boolean notify) {
        if (!enabled || simulate || notify || tag == null) {
            return false;
        }

        // Only the exact Energy.Item class is handled; subclasses keep their own write.
        if (storage.getClass() != Energy.Item.class) {
            return false;
        }

        final long energy = storage.getEnergyStored();
        final Tag existing = tag.m_128423_(KEY);

        // A missing key, another tag type or a different long forces the write; a LongTag already
        // holding 500 with energy 500 is left alone.
        if (existing == null || existing.getClass() != LongTag.class || ((LongTag) existing).m_7046_() != energy) {
            tag.m_128356_(KEY, energy);
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: powah_item_energy_same_value_write_skip applies (a Powah item's energy tag is no longer rewritten with the value it already holds)");
        }

        return true;
    }
}
