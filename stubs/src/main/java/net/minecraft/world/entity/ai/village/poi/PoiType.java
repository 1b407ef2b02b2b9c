// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiType, written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
