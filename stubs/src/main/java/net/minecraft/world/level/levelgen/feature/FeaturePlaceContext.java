// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.FeaturePlaceContext, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Holds none of Minecraft's level, origin or configuration.
 */
public class FeaturePlaceContext<FC extends FeatureConfiguration> {
}
