// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.api.lib.AbilityCache, written from this mod's calls.
package com.blakebr0.mysticalagriculture.api.lib;

import java.util.HashMap;
import java.util.Map;

public class AbilityCache {
    /** The abilities' slot runners, by ability. */
    private final Map<String, Map<String, Runnable>> cache = new HashMap<>();
}
