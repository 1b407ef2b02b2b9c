package bons.furious.patch.awcapi_climb;

import bons.furious.mixin.awcapi_climb.ClimbableViewAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collision-box gathering for wall climbers without building moved copies of the block shapes. Every colliding
 * block shape is translated to its cell and its boxes are handed straight to a consumer; cells in all-air chunk
 * sections are skipped, and a shape that is the shared full cube is offered as its unit box directly.
 * <p>
 * {@code -Dbons_and_furious.awcapiCollisionDirect=false} turns the direct walk off; with
 * {@code -Dbons_and_furious.awcapiCollisionDirect.shadow=true} awcapi's own gathering still runs and the results
 * are compared.
 */
public final class ClimberCollisions {

    /**
     * Only the literal "false", in any case, turns the walk off; an unset or any other value
     * leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.awcapiCollisionDirect", "true"));

    /** Shadow mode: awcapi's own gathering still runs every time and is compared with the direct walk. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.awcapiCollisionDirect.shadow");

    /**
     * Shadow counters are atomic because shadow checks can run on more than one thread.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Diagnostics only: walks that ran the direct walk, and the cells in all-air chunk sections it stepped over. */
    public static long walks;
    public static long airCellsSkipped;
    /** Cells whose shape was the shared full cube and whose unit box was offered directly. */
    public static long fullCubes;

    /** Boxes larger than this on any axis, or reaching beyond the coordinate limit, are left to awcapi. */
    private static final double EXTENT_LIMIT = 32.0;
    /**
     * Boxes with any coordinate past ±3.0E7 on any axis are left to awcapi.
     */
    private static final double COORD_LIMIT = 3.0E7;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private ClimberCollisions() {
    }

    /**
     * True only when enabled, every argument is non-null, the box is a plain AABB, all six
     * coordinates are within ±3.0E7 and no side is longer than 32. A box from 0 to 32 on X passes;
     * one from 0 to 32.5 does not.
     */
    public static boolean applies(Mob mob, CollisionGetter level, AABB area) {
        if (!enabled || mob == null || level == null || area == null) {
            return false;
        }
        // only the exact AABB type, no subclasses
        if (area.getClass() == AABB.class) {
            double minX = area.f_82288_;
            double minY = area.f_82289_;
            double minZ = area.f_82290_;
            double maxX = area.f_82291_;
            double maxY = area.f_82292_;
            double maxZ = area.f_82293_;
            if (Math.abs(minX) > COORD_LIMIT || Math.abs(maxX) > COORD_LIMIT
                || Math.abs(minY) > COORD_LIMIT || Math.abs(maxY) > COORD_LIMIT
                || Math.abs(minZ) > COORD_LIMIT || Math.abs(maxZ) > COORD_LIMIT) {
                return false;
            }
            return (maxX - minX) <= EXTENT_LIMIT
                && (maxY - minY) <= EXTENT_LIMIT
                && (maxZ - minZ) <= EXTENT_LIMIT;
        }
        return false;
    }

    public static void announce() {
        if (announced) {
            return;
        }
        announced = true;

        LOGGER.info("Bons and Furious: awcapi_collision_direct: wall climbers gather their collision boxes without moved shapes and skip all-air sections{}",
            SHADOW ? " (SHADOW MODE: awcapi's own gathering runs every time and is compared)" : "");
    }

    /**
     * The direct gathering walk: every colliding shape around the box is offered as its translated boxes, 6 doubles
     * each ({@code minX, minY, minZ, maxX, maxY, maxZ}), to the callback.
     */
    public static void walk(Mob mob, CollisionGetter level, AABB area, Shapes.DoubleLineConsumer callback) {
        walks++;
        // Floor with a 1.0E-7 margin, then widen by one cell so shapes that stick out of their own
        // cell are still seen. For minX 3.0 and maxX 4.0 the cells run from 1 to 5.
        int minX = Mth.m_14107_(area.f_82288_ - 1.0E-7) - 1;
        int maxX = Mth.m_14107_(area.f_82291_ + 1.0E-7) + 1;
        int minY = Mth.m_14107_(area.f_82289_ - 1.0E-7) - 1;
        int maxY = Mth.m_14107_(area.f_82292_ + 1.0E-7) + 1;
        int minZ = Mth.m_14107_(area.f_82290_ - 1.0E-7) - 1;
        int maxZ = Mth.m_14107_(area.f_82293_ + 1.0E-7) + 1;
        CollisionContext context = CollisionContext.m_82750_(mob);
        VoxelShape areaShape = null;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        VoxelShape fullCube = Shapes.m_83144_();

        // neighbouring cells mostly share a chunk, so the chunk lookup is kept until the chunk changes
        long cachedChunk = 0;
        boolean haveChunk = false;
        BlockGetter chunkLevel = null;
        // the chunk's sections, when the view wraps a plain LevelChunk whose level is not the debug world; they let
        // cells in all-air sections be skipped without a block lookup
        LevelChunk chunk = null;
        LevelChunkSection[] sections = null;
        for (int z = minZ; z <= maxZ; z++) {
            // how many of the cell's coordinates lie on the outer ring of the searched cells
            int partialXZ = (z == minZ || z == maxZ) ? 1 : 0;
            for (int y = minY; y <= maxY; y++) {
                int partial = partialXZ + ((y == minY || y == maxY) ? 1 : 0);
                for (int x = minX; x <= maxX; x++) {
                    // edges counts the axes on which this cell sits on the outer ring: 0 is
                    // inside, 1 is a face, 2 is an edge and 3 is a corner.
                    int edges = partial + ((x == minX || x == maxX) ? 1 : 0);
                    // corner cells of the searched region are never visited
                    if (edges != 3) {
                        long chunkKey = ChunkPos.m_45589_(x >> 4, z >> 4);
                        // A missing chunk leaves haveChunk false, so the next cell looks it up
                        // again even within the same chunk.
                        if (!haveChunk || chunkKey != cachedChunk) {
                            chunkLevel = level.m_7925_(x >> 4, z >> 4);
                            cachedChunk = chunkKey;
                            haveChunk = chunkLevel != null;
                            // Cleared on every chunk change so the previous chunk's sections are
                            // never used for cells of this one.
                            chunk = null;
                            sections = null;
                            if (chunkLevel instanceof ClimbableViewAccessor viewAccessor
                                && viewAccessor.bons$climbChunk() instanceof LevelChunk levelChunk
                                && levelChunk.getClass() == LevelChunk.class
                                && !levelChunk.m_62953_().m_46659_()) {
                                chunk = levelChunk;
                                sections = levelChunk.m_7103_();
                            }
                        }
                        if (chunkLevel == null) {
                            continue;
                        }
                        // cells outside the section array or in an all-air section hold no colliding shape
                        if (chunk != null) {
                            // A section index outside the array counts as air, the same as an
                            // all-air section.
                            int sectionIndex = chunk.m_151564_(y);
                            if (sectionIndex < 0 || sectionIndex >= sections.length || sections[sectionIndex].m_188008_()) {
                                airCellsSkipped++;
                                continue;
                            }
                        }
                        pos.m_122178_(x, y, z);
                        BlockState block = chunkLevel.m_8055_(pos);
                        // on one ring face only blocks with large collision shapes count, on two only moving pistons
                        if (edges == 1 && !block.m_60779_()) {
                            continue;
                        }
                        if (edges == 2 && !block.m_60713_(Blocks.f_50110_)) {
                            continue;
                        }
                        VoxelShape voxelshape = block.m_60742_(level, pos, context);
                        // An identity test: only the shared instance takes the short path. Other
                        // full-cube shapes go through the general path below.
                        if (voxelshape == fullCube) {
                            // the shared full cube is offered as its unit box at this cell
                            if (area.m_82314_(x, y, z, x + 1.0, y + 1.0, z + 1.0)) {
                                fullCubes++;
                                callback.m_83161_(x, y, z, x + 1.0, y + 1.0, z + 1.0);
                            }
                            continue;
                        }
                        // Empty shapes are dropped before the area shape is built or any test
                        // runs.
                        VoxelShape moved = voxelshape.m_83216_(x, y, z);
                        if (moved.m_83281_()) {
                            continue;
                        }
                        // the area's shape is built only once a non-empty shape needs the test
                        if (areaShape == null) {
                            areaShape = Shapes.m_83064_(area);
                        }
                        // A shape that passes the test against the area hands over all of its
                        // boxes, not just the overlapping parts.
                        if (Shapes.m_83157_(moved, areaShape, BooleanOp.f_82689_)) {
                            moved.m_83286_(callback);
                        }
                    }
                }
            }
        }
    }

    /** Runs the direct walk and collects its boxes as {@code double[6]} each. */
    public static List<double[]> record(Mob mob, CollisionGetter level, AABB area) {
        // Boxes come out in walk order: z outermost, then y, then x. compare depends on that
        // order.
        List<double[]> boxes = new ArrayList<>();
        walk(mob, level, area, (minX, minY, minZ, maxX, maxY, maxZ) ->
            boxes.add(new double[]{minX, minY, minZ, maxX, maxY, maxZ}));
        return boxes;
    }

    /** Shadow check: awcapi's boxes against the direct walk's, compared bit for bit. */
    public static void compare(List<double[]> awcapiBoxes, List<double[]> directBoxes, AABB area) {
        // The comparison is order-sensitive and uses raw bits, so 0.0 and -0.0 differ, and so does
        // any reordering of the same boxes. When the sizes differ, the elements are not checked.
        SHADOW_CHECKS.incrementAndGet();
        boolean same = awcapiBoxes.size() == directBoxes.size();
        for (int index = 0; same && index < awcapiBoxes.size(); index++) {
            for (int axis = 0; axis < 6; axis++) {
                if (Double.doubleToRawLongBits(awcapiBoxes.get(index)[axis])
                    != Double.doubleToRawLongBits(directBoxes.get(index)[axis])) {
                    same = false;
                    break;
                }
            }
        }
        // Every mismatch is counted, but only the first 20 are logged.
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: awcapi_collision_direct SHADOW MISMATCH {}: box {}: awcapi gave {} boxes, the direct walk {}",
                SHADOW_MISMATCHES.get(), area, awcapiBoxes.size(), directBoxes.size());
        }
    }
}
