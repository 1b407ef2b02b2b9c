package bons.furious.patch.soulsweapons_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoises Soulslike Weaponry's installed-mod checks. Answers are keyed on the current
 * {@code LoadingModList}, so a different mod list invalidates them.
 */
public final class SoulsModPresence {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.soulsweaponsModPresenceMemo", "true"));

    /** Table size; a power of two so the identity hash can be masked into a slot. */
    private static final int SLOTS = 32;

    private static final Answer[] TABLE = new Answer[SLOTS];

    private static Answer fight;

    private static volatile boolean announced;

    private static final class Answer {
        final String id;

        final LoadingModList list;

        final boolean loaded;

        Answer(String id, LoadingModList list, boolean loaded) {
            this.id = id;
            this.list = list;
            this.loaded = loaded;
        }
    }

    private SoulsModPresence() {
    }

    /** The memoised mod-presence answer for {@code name}. */
    public static boolean isModLoaded(String name, Operation<Boolean> original) {
        if (!enabled || name == null) return original.call(name);
        LoadingModList list = FMLLoader.getLoadingModList();
        if (list == null) return original.call(name); // no mod list yet: nothing to cache against

        // SLOTS - 1 keeps the low five bits, e.g. hash 0x12345677 lands in slot 23. Names sharing
        // a slot overwrite each other and only cost a fresh call.
        int slot = System.identityHashCode(name) & (SLOTS - 1);
        Answer hit = TABLE[slot];
        // Both the name and the mod list are matched by reference. An equal string at another
        // identity, or a new LoadingModList, misses and recomputes.
        if (hit != null && hit.id == name && hit.list == list) return hit.loaded;
        boolean loaded = original.call(name);
        // A whole new Answer with final fields replaces the slot, so its id, list and loaded come
        // from one call.
        TABLE[slot] = new Answer(name, list, loaded);
        if (!announced) announce();
        return loaded;
    }

    /** The memoised fight-mod presence answer. */
    public static boolean isFightModLoaded(Operation<Boolean> original) {
        if (!enabled) return original.call();
        LoadingModList list = FMLLoader.getLoadingModList();
        if (list == null) return original.call();

        Answer hit = fight;
        if (hit != null && hit.list == list) return hit.loaded;
        boolean loaded = original.call();
        // The fight answer has its own field and is keyed only on the mod list. Its id stays null,
        // and a fresh call here logs no notice.
        fight = new Answer(null, list, loaded);
        return loaded;
    }

    private static void announce() {
        announced = true;

        LOGGER.info("Bons and Furious: soulsweapons_mod_presence_memo applies " +
                "(Soulslike Weaponry's installed-mod checks are answered once per mod list)");
    }
}
