/*
 * Gathers the keys of a two-level cache whose inner map has an entry for the given slot, and logs
 * one line the first time it is called.
 */
package bons.furious.patch.mysticalagriculture_coo49;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

public final class AbilityCacheLean {

    /**
     * Any property value other than "false" in any letter case, or no property at all, leaves this
     * true; nothing in this class reads it.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mysticalagricultureAbilityCacheLean", "true"));

    private static volatile boolean announced;

    private AbilityCacheLean() {}

    public static Set<String> abilities(Map<String, Map<String, Runnable>> cache, String slot) {
        if (!announced) {
            announce();
        }
        Set<String> abilities = new HashSet<>();
        // An empty cache gives an empty set, and each call returns a new set.
        for (Map.Entry<String, Map<String, Runnable>> entry : cache.entrySet()) {
            if (entry.getValue().containsKey(slot)) {
                abilities.add(entry.getKey());
            }
        }
        return abilities;
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: mysticalagriculture_ability_cache_lean applies"
                + " (a player's cached augment abilities are gathered with one loop instead of a stream)");
    }
}
