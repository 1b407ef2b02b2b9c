// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.datagen.IafPlacedFeatures, written from this mod's calls.
package com.github.alexthe666.iceandfire.datagen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class IafPlacedFeatures {
    public static final ResourceKey<PlacedFeature> PLACED_FIRE_DRAGON_CAVE = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("iceandfire", "fire_dragon_cave"));
    public static final ResourceKey<PlacedFeature> PLACED_ICE_DRAGON_CAVE = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("iceandfire", "ice_dragon_cave"));
    public static final ResourceKey<PlacedFeature> PLACED_LIGHTNING_DRAGON_CAVE = ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("iceandfire", "lightning_dragon_cave"));
}
