// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.Feature, written from this mod's calls.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Minecraft's constructor takes the configuration codec.
 */
public abstract class Feature<FC extends FeatureConfiguration> {
    /** place */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
