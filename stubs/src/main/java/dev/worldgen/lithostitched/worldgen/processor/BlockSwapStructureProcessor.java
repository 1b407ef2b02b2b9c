// Stand-in for Lithostitched's dev.worldgen.lithostitched.worldgen.processor.BlockSwapStructureProcessor, written from this mod's calls.
package dev.worldgen.lithostitched.worldgen.processor;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class BlockSwapStructureProcessor {
    private final Map<ResourceLocation, ResourceLocation> blockSwapMap;

    public BlockSwapStructureProcessor(Map<ResourceLocation, ResourceLocation> blockSwapMap) {
        this.blockSwapMap = blockSwapMap;
    }

    /** processBlock: the block as placed (the swap itself is the mod's work, not modelled here). */
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader levelReader, BlockPos jigsawPiecePos,
            BlockPos jigsawPieceBottomCenterPos, StructureTemplate.StructureBlockInfo blockInfoLocal,
            StructureTemplate.StructureBlockInfo blockInfoGlobal, StructurePlaceSettings settings) {
        return blockInfoGlobal;
    }
}
