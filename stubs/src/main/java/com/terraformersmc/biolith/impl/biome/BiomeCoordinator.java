// Stand-in for Biolith's com.terraformersmc.biolith.impl.biome.BiomeCoordinator, written from this mod's calls.
package com.terraformersmc.biolith.impl.biome;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.server.RegistryLayer;

public class BiomeCoordinator {
    private static LayeredRegistryAccess<RegistryLayer> registryManager;

    public static void setRegistryManager(LayeredRegistryAccess<RegistryLayer> registries) {
        registryManager = registries;
    }
}
