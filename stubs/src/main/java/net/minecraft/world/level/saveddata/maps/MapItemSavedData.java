// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapItemSavedData, written from this mod's calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
}
