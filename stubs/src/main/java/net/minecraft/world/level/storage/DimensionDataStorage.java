// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, written from this mod's calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    /** cache */
    private final Map<String, SavedData> f_78146_ = new HashMap<>();
}
