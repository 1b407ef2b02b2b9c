// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.map.MapDimension, written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.map;

public class MapDimension {
}
