// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.BasaltColumnsFeature, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature;

/**
 * Unlike Minecraft's, extends no Feature.
 */
public class BasaltColumnsFeature {
}
