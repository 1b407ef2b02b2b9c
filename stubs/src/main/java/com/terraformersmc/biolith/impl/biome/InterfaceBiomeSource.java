// Stand-in for Biolith's com.terraformersmc.biolith.impl.biome.InterfaceBiomeSource, written from this mod's calls.
package com.terraformersmc.biolith.impl.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.DimensionType;

public interface InterfaceBiomeSource {
    ResourceKey<DimensionType> DIMENSION_TYPE_UNDEFINED = ResourceKey.m_135785_(Registries.f_256787_, new ResourceLocation("biolith", "undefined"));

    ResourceKey<DimensionType> biolith$getDimensionType();

    void biolith$setDimensionType(Holder<DimensionType> dimensionType);
}
