// Stand-in for Alex's Caves's com.github.alexmodguy.alexscaves.server.config.BiomeGenerationNoiseCondition, written from this mod's calls.
package com.github.alexmodguy.alexscaves.server.config;

import java.util.List;

public class BiomeGenerationNoiseCondition {
    /** The dimensions the biome may appear in, null when the condition names none. */
    private List<String> dimensions;
}
