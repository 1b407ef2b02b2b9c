// Stand-in for Alex's Mobs's com.github.alexthe666.alexsmobs.event.ServerEvents, written from this mod's calls.
package com.github.alexthe666.alexsmobs.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class ServerEvents {
    /** The beached cachalot whale spawner per level. */
    private static final Map<ServerLevel, Object> BEACHED_CACHALOT_WHALE_SPAWNER_MAP = new HashMap<>();
}
