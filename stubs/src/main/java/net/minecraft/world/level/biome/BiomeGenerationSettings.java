// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeGenerationSettings, written from this mod's calls.
package net.minecraft.world.level.biome;

import java.util.Set;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final Set<PlacedFeature> features;

    public BiomeGenerationSettings(Set<PlacedFeature> features) {
        this.features = features;
    }

    /** hasFeature */
    public boolean m_186658_(PlacedFeature feature) {
        return features.contains(feature);
    }
}
