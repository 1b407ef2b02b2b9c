// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.configs.CommonConfigs, written from this mod's calls.
package com.ordana.immersive_weathering.configs;

import java.util.function.Supplier;

public class CommonConfigs {
    /** The block growths option as the config holds it (on unless the config turns it off). */
    public static Supplier<Boolean> BLOCK_GROWTHS = () -> true;
}
