// Stand-in for Alex's Caves's com.github.alexmodguy.alexscaves.server.config.BiomeGenerationConfig, written from this mod's calls.
package com.github.alexmodguy.alexscaves.server.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public class BiomeGenerationConfig {
    /** The rare cave biomes and their generation conditions. */
    public static final Map<ResourceKey<Biome>, BiomeGenerationNoiseCondition> BIOMES = new LinkedHashMap<>();
}
