// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel, written from this mod's calls.
// The three members with Forge's model data are Forge's defaults on it.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }

    /** The layers the model draws in (the stand-in's models draw in none). */
    default List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // Empty here; Forge's default gives the block's layers from ItemBlockRenderTypes.
        return List.of();
    }

    /** The quads of one side, or of no side for null (the stand-in's models have none). */
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        // Empty here; Forge's default passes on to the model's own getQuads.
        return List.of();
    }
}
