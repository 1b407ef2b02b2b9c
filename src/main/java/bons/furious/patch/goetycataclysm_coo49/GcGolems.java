package bons.furious.patch.goetycataclysm_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches for Goety Cataclysm: golem types registered once, the unload sweep skipped, and the
 * Ring of Want's kill test answered from translation keys.
 */
public final class GcGolems
{
    /**
     * Read once when the class loads, so changing the property later has no effect; the same holds
     * for the other two switches.
     */
    public static volatile boolean once = flag("goetyCataclysmGolemTypesOnce");

    /** Skips the golem map sweep on world unload. */
    public static volatile boolean unloadSkip = flag("goetyCataclysmGolemUnloadSkip");

    /** Answers the Ring of Want's Cataclysm kill test from the name's translation key. */
    public static volatile boolean lootKey = flag("goetyCataclysmWantLootingKeyCheck");

    public static long skippedRegistrations;
    public static long skippedSweeps;
    public static long keyAnswers;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final Object LOCK = new Object();

    private static volatile boolean registered;
    private static volatile boolean announcedOnce;
    private static volatile boolean announcedLoot;

    private GcGolems() {}

    /**
     * A switch is on unless its property "bons_and_furious." + name is "false" in any letter case;
     * a missing or other value leaves it on.
     */
    private static boolean flag(String name)
    {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Runs the golem registration only the first time; later calls are counted and skipped. */
    public static void addGolems(Operation<Void> vanilla) {
        // With the switch off, every call registers, as the stock code does.
        if (!once) {
            vanilla.call();
            return;
        }
        // Double-checked so that concurrent first calls register only once.
        if (!registered) {
            synchronized (LOCK) {
                if (!registered) {
                    vanilla.call();
                    // Set only after the registration returns, so if it throws, the flag stays
                    // false and the next call tries again.
                    registered = true;
                    return;
                }
            }
        }
        // Only calls after a completed first registration reach this point.
        skippedRegistrations++;
        if (!announcedOnce) {
            announcedOnce = true;
            LOGGER.info("Bons and Furious: goety_cataclysm_golem_types_once: Goety Cataclysm's golem types stay registered once (later world loads no longer add duplicates)");
        }
    }

    /**
     * True tells the caller to skip the sweep; only skipped sweeps are counted.
     */
    public static boolean skipSweep() {
        if (!unloadSkip) {
            return false;
        }
        skippedSweeps++;
        return true;
    }

    /**
     * Lets the next addGolems call register again; the counter and the announcement flag keep
     * their values.
     */
    public static void resetForProof() {
        registered = false;
    }

    /** Returns the translation key of a translatable name instead of rendering it. */
    public static String lootName(Component name, Operation<String> vanilla) {
        // Null names, names that are not translatable, and calls with the switch off all get the
        // stock rendered text.
        if (lootKey && name != null && name.m_214077_() instanceof TranslatableContents contents) {
            keyAnswers++;
            if (!announcedLoot) {
                announcedLoot = true;
                LOGGER.info("Bons and Furious: goety_cataclysm_want_looting_key_check: the Ring of Want's Cataclysm kill test reads entity type keys (entity.cataclysm.*)");
            }
            // The answer is the bare key, such as an entity.cataclysm.* key, not the display text.
            return contents.m_237508_();
        }
        return vanilla.call(name);
    }
}
