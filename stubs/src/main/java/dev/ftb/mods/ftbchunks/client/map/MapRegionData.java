// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.map.MapRegionData, written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.map;

public class MapRegionData {
}
