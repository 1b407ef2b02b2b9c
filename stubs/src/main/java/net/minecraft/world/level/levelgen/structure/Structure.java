// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class Structure {
    /** chunkGenerator, randomState, heightAccessor, validBiome */
    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, LevelHeightAccessor f_226629_,
                                    Predicate<Holder<Biome>> f_226630_) {
    }

    /** position */
    public record GenerationStub(BlockPos f_226669_) {
    }
}
