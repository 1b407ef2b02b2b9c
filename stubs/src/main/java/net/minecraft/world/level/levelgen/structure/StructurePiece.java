// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    private final StructurePieceType type;
    private final int genDepth;
    private final BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = box;
    }

    /** A saved piece; the stand-in tag keeps no depth or box. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        // A loaded piece gets depth 0 and a null box here, while Minecraft's constructor reads
        // both from the tag.
        this(type, 0, null);
    }

    /** addAdditionalSaveData */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** postProcess */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);
}
