// Stand-in for Simply Swords's net.sweenus.simplyswords.config.SimplySwordsConfig, written from this mod's calls.
package net.sweenus.simplyswords.config;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SimplySwordsConfig {
    /** The loot tables the loot list names; tests add to it as the config file would. */
    public static final Set<String> LOOT_LIST = ConcurrentHashMap.newKeySet();

    private SimplySwordsConfig() {
    }

    /** getLootList: whether the loot list names the table. */
    public static boolean getLootList(String table) {
        return LOOT_LIST.contains(table);
    }
}
