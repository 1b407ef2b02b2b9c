// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature, written from this mod's calls.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
