// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    /** settings */
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) {
        this.f_226555_ = settings;
    }

    /** settingsCodec: the structure settings fields of a structure's record */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        // Gives an empty builder here, while Minecraft's reads and writes the structure settings
        // fields through their codec.
        return new RecordCodecBuilder<>();
    }

    /** type */
    public abstract StructureType<?> m_213658_();

    /** findGenerationPoint */
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    /**
     * Holds nothing here; Minecraft's carries the biomes, spawn overrides, generation step and
     * terrain adaptation.
     */
    public static class StructureSettings {
    }

    /** position, generator */
    public record GenerationStub(BlockPos f_226669_, Consumer<StructurePiecesBuilder> generator) {
    }

    /** The fields under their SRG names: registryAccess, chunkGenerator, biomeSource, randomState, random, seed, chunkPos, heightAccessor, validBiome. */
    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_,
                                    RandomState f_226624_, WorldgenRandom f_226626_, long f_226627_,
                                    ChunkPos f_226628_, LevelHeightAccessor f_226629_,
                                    Predicate<Holder<Biome>> f_226630_) {
    }
}
