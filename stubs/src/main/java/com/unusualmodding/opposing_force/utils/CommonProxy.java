// Stand-in for Opposing Force's com.unusualmodding.opposing_force.utils.CommonProxy, written from this mod's calls.
package com.unusualmodding.opposing_force.utils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class CommonProxy {
    /** The skyvern spawners, by level. */
    public static final Map<ServerLevel, Object> SKYVERN_SPAWNER_MAP = new HashMap<>();
}
