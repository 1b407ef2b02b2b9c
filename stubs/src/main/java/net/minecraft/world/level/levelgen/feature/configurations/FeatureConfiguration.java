// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

/**
 * Lacks Minecraft's NONE constant.
 */
public interface FeatureConfiguration {
}
