package bons.furious.patch.celestialenchantments_coo49;

import java.util.Collections;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * celestialenchantments_tick_enchant_precheck — lets Celestial Enchantments' tick
 * scan skip entities whose equipment holds nothing for it.
 */
public final class CeTickPrecheck {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switch; on unless the system property is {@code "false"}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.celestialenchantmentsTickEnchantPrecheck", "true"));

    /**
     * SLOTS is only iterated here and never handed out. slots() returns EquipmentSlot.values(),
     * which is a fresh array on every call.
     */
    private static final EquipmentSlot[] SLOTS = EquipmentSlot.values();
    /**
     * Shared safely because a zero-length array has nothing to change.
     */
    private static final EquipmentSlot[] NO_SLOTS = new EquipmentSlot[0];

    /**
     * The event whose enchantment map was last reported empty, so the following
     * {@link #slots} call for it can skip the slot scan. Cleared once used.
     */
    private static Object emptyEvent;

    /** Ticks skipped by {@link #untaggedTick}. */
    public static long skippedTicks;

    /** Slot scans skipped through {@link #slots}. */
    public static long skippedLoops;

    /** Single-slot lookups answered by {@link #slotEnch}. */
    public static long emptySlots;

    private static volatile boolean announced;

    private CeTickPrecheck() {
    }

    /**
     * {@code true} when no equipment slot of the entity holds a stack with a tag,
     * so the enchantment scan has nothing to read.
     */
    public static boolean untaggedTick(LivingEntity entity) {
        if (!enabled) {
            return false;
        }

        // One tagged stack in any slot keeps the tick. Only an entity with every slot untagged is
        // skipped.
        for (EquipmentSlot slot : SLOTS) {
            if (entity.m_6844_(slot).m_41783_() != null) {
                return false;
            }
        }

        skippedTicks++;
        announce();
        return true;
    }

    /** Records the event when its enchantment map is empty, otherwise clears the record. */
    public static void allEnchDone(Object event, Map enchants) {
        // At most one event is held. A non-empty or null map, or the switch being off, clears the
        // record.
        emptyEvent = enabled && enchants != null && enchants.isEmpty() ? event : null;
    }

    /** An empty map. */
    public static Map none() {
        return Collections.emptyMap();
    }

    /**
     * The slots the caller should scan: none for the event recorded as empty by
     * {@link #allEnchDone}, otherwise every slot.
     */
    public static EquipmentSlot[] slots(Object event) {
        // The event is matched by identity, so only the very object passed to allEnchDone
        // qualifies.
        if (enabled && event != null && emptyEvent == event) {
            // Consumed once, so a stale record cannot skip a later scan.
            emptyEvent = null;
            skippedLoops++;
            announce();
            return NO_SLOTS;
        }
        return EquipmentSlot.values();
    }

    /** {@code true} when exactly one slot is given and its stack has no tag. */
    public static boolean slotEnch(LivingEntity entity, EquipmentSlot[] slots) {
        // Only a single-slot array is answered. Null, empty or multi-slot arrays give false,
        // leaving the lookup to the caller.
        if (!enabled || slots == null || slots.length != 1) {
            return false;
        }

        if (entity.m_6844_(slots[0]).m_41783_() == null) {
            emptySlots++;
            return true;
        }
        return false;
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: celestialenchantments_tick_enchant_precheck applies "
                    + "(Celestial Enchantments' tick scan skips entities with nothing for it)");
        }
    }
}
