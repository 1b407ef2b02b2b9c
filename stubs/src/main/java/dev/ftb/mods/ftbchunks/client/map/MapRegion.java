// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.map.MapRegion, written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.map;

public class MapRegion {
}
