// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.world.IafWorldRegistry, written from this mod's calls.
package com.github.alexthe666.iceandfire.world;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.RegistryObject;

public class IafWorldRegistry {
    /**
     * All null here; Ice and Fire registers these features.
     */
    public static RegistryObject<Feature<NoneFeatureConfiguration>> FIRE_DRAGON_CAVE;
    public static RegistryObject<Feature<NoneFeatureConfiguration>> ICE_DRAGON_CAVE;
    public static RegistryObject<Feature<NoneFeatureConfiguration>> LIGHTNING_DRAGON_CAVE;
}
