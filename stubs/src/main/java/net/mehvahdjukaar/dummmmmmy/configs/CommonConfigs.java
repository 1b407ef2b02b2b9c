// Stand-in for MmmMmmMmmMmm's net.mehvahdjukaar.dummmmmmy.configs.CommonConfigs, written from this mod's calls.
package net.mehvahdjukaar.dummmmmmy.configs;

import java.util.function.Supplier;

public class CommonConfigs {
    /** The damage-numbers mode as configured (the config file is not read here). */
    public static Supplier<Mode> DAMAGE_NUMBERS_MODE = () -> Mode.ALL_ENTITIES;

    public enum Mode {
        ALL_ENTITIES, ALL_PLAYERS, LOCAL_PLAYER
    }
}
