package bons.furious.patch.iceandfire_dens_c49;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * A generated IaF dragon den: the cave and its dragon are recorded at first
 * placement and committed chunk by chunk within the piece's bounding box.
 */
public final class DenPiece extends StructurePiece {

    /**
     * Rebuilds a piece from its saved tag.
     */
    public static final StructurePieceType.ContextlessType TYPE = DenPiece::new;

    final DenKind kind;
    final long seed;
    final BlockPos origin;

    /**
     * New pieces always use generation depth 0.
     */
    DenPiece(DenKind kind, long seed, BlockPos origin, BoundingBox box) {
        super(TYPE, 0, box);
        this.kind = kind;
        this.seed = seed;
        this.origin = origin;
    }

    private DenPiece(CompoundTag tag) {
        super(TYPE, tag);
        // A saved kind id that matches no kind fails the load instead of giving a piece with no
        // kind.
        var kind = DenKind.byId(tag.m_128461_("Kind"));
        if (kind == null) {
            throw new IllegalArgumentException("unknown Ice and Fire den kind " + tag.m_128461_("Kind"));
        }
        this.kind = kind;
        this.seed = tag.m_128454_("Seed");
        this.origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones the tag constructor reads.
        tag.m_128359_("Kind", kind.id);
        tag.m_128356_("Seed", seed);
        tag.m_128356_("Origin", origin.m_121878_());
    }

    @Override
    public void m_213694_(
            WorldGenLevel world,
            StructureManager structures,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            BlockPos pivot
    ) {
        // The den is recorded once and cached; each chunk commits only its own part.
        DenResult result;
        // Any failure, errors included, skips only this chunk's part and is reported through
        // Dens.failOnce; the chunk still generates.
        try {
            result = DenResult.get(this, world, generator);
        } catch (Throwable e) {
            Dens.failOnce("generate a den at " + origin, e);
            return;
        }
        result.commit(world, chunkBox);
    }

    /**
     * The box a cave of this size can reach around its origin, clipped
     * vertically to the build height.
     */
    static BoundingBox caveBox(BlockPos origin, int caveRadius, LevelHeightAccessor heights) {
        // d is at least 7, so caveRadius - 2 + d always beats caveRadius for non-negative radii. caveRadius 75: d =
        // 57, reach = 132, depth = 59; caveRadius 124: d = 89, reach = 213, depth = 91.
        var d = 2 * (caveRadius / 3) + 7;
        var reach = Math.max(caveRadius, caveRadius - 2 + d) + 2;
        var depth = Math.max(caveRadius / 2, d) + 2;

        // The vertical range is clamped to the level's lowest and highest buildable values.
        return new BoundingBox(
                origin.m_123341_() - reach, Math.max(heights.m_141937_(), origin.m_123342_() - depth), origin.m_123343_() - reach,
                origin.m_123341_() + reach, Math.min(heights.m_151558_() - 1, origin.m_123342_() + depth), origin.m_123343_() + reach
        );
    }
}
