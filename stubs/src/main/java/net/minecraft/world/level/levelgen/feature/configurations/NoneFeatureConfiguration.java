// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

/**
 * Lacks Minecraft's INSTANCE and CODEC.
 */
public class NoneFeatureConfiguration implements FeatureConfiguration {
}
