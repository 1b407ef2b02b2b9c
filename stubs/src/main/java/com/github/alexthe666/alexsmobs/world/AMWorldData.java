// Stand-in for Alex's Mobs's com.github.alexthe666.alexsmobs.world.AMWorldData, written from this mod's calls.
package com.github.alexthe666.alexsmobs.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.Level;

public class AMWorldData {
    /** The data per level. */
    private static final Map<Level, AMWorldData> dataMap = new HashMap<>();
}
