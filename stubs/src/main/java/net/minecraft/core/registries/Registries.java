// Stand-in for Minecraft's net.minecraft.core.registries.Registries, written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

public final class Registries {
    /** BIOME */
    public static final ResourceKey<Registry<Biome>> f_256952_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));

    /** BLOCK */
    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> f_256747_ = ResourceKey.m_135788_(new ResourceLocation("block"));

    /** DIMENSION_TYPE */
    public static final ResourceKey<Registry<DimensionType>> f_256787_ = ResourceKey.m_135788_(new ResourceLocation("dimension_type"));

    /** LEVEL_STEM */
    public static final ResourceKey<Registry<LevelStem>> f_256862_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));

    /** ITEM */
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> f_256913_ = ResourceKey.m_135788_(new ResourceLocation("item"));

    /** PLACED_FEATURE */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.placement.PlacedFeature>> f_256988_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/placed_feature"));

    /** STRUCTURE_TYPE */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>>> f_256938_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure_type"));

    /** STRUCTURE_PIECE */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType>> f_256786_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure_piece"));

    /** ENCHANTMENT */
    public static final ResourceKey<Registry<net.minecraft.world.item.enchantment.Enchantment>> f_256762_ = ResourceKey.m_135788_(new ResourceLocation("enchantment"));

    /** FLUID */
    public static final ResourceKey<Registry<net.minecraft.world.level.material.Fluid>> f_256808_ = ResourceKey.m_135788_(new ResourceLocation("fluid"));

    /** ENTITY_TYPE */
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> f_256939_ = ResourceKey.m_135788_(new ResourceLocation("entity_type"));
}
