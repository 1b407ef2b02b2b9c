/*
 * Tests ClimberCollisions. Its record method walks the blocks around a mob's box directly and
 * gathers their collision boxes as six-number arrays. applies decides when that walk is used, and
 * compare counts disagreements with another list of boxes in SHADOW_MISMATCHES. ONE_BLOCK serves
 * the same chunk for every chunk coordinate, holding a single full block at the origin. The
 * enabled switch and the counter are static and shared, so the tests restore the switch and
 * measure the counter by difference.
 */
package bons.furious.patch.awcapi_climb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

class ClimberCollisionsTest {
    static final Mob MOB = new Mob() {
    };

    /**
     * Every state built here returns its fixed shape whatever level, position or context it is
     * asked with.
     */
    static BlockState state(VoxelShape shape) {
        return new BlockState(shape.m_83281_()) {
            @Override
            public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape;
            }
        };
    }

    /** A world of air with one full block at the origin. */
    static final CollisionGetter ONE_BLOCK = new CollisionGetter() {
        final BlockState air = state(Shapes.m_83040_()), stone = state(Shapes.m_83144_());
        final BlockGetter chunk = new BlockGetter() {
            @Override
            public BlockState m_8055_(BlockPos pos) {
                // Only the origin is stone; every other position, in any chunk, is air.
                return pos.equals(BlockPos.f_121853_) ? stone : air;
            }
        };

        @Override
        public BlockGetter m_7925_(int chunkX, int chunkZ) {
            return chunk;
        }
    };

    @Test
    void aClimberGathersTheBoxesOfTheBlocksAroundIt() {
        // The box overlaps the upper part of the origin block, so that block's unit cube 0..1 is
        // the one box recorded; a box at 3..4 finds only air.
        AABB box = new AABB(-0.5, 0.5, -0.5, 0.5, 1.5, 0.5);
        assertTrue(ClimberCollisions.applies(MOB, ONE_BLOCK, box));
        List<double[]> boxes = ClimberCollisions.record(MOB, ONE_BLOCK, box);
        assertEquals(1, boxes.size());
        assertArrayEquals(new double[] {0, 0, 0, 1, 1, 1}, boxes.get(0));
        assertTrue(ClimberCollisions.record(MOB, ONE_BLOCK, new AABB(3, 3, 3, 4, 4, 4)).isEmpty());
    }

    @Test
    void onlyPlainSmallBoxesWithinTheWorldTakeTheDirectWalk() {
        // A 32-block span is still accepted and 32.5 is not; a box beyond 3.0E7 on x, an AABB
        // subclass, a null mob and the switch off all decline.
        assertTrue(ClimberCollisions.applies(MOB, ONE_BLOCK, new AABB(0, 0, 0, 32, 1, 1)));
        assertFalse(ClimberCollisions.applies(MOB, ONE_BLOCK, new AABB(0, 0, 0, 32.5, 1, 1)));
        assertFalse(ClimberCollisions.applies(MOB, ONE_BLOCK, new AABB(3.0E7 + 1, 0, 0, 3.0E7 + 2, 1, 1)));
        assertFalse(ClimberCollisions.applies(MOB, ONE_BLOCK, new AABB(0, 0, 0, 1, 1, 1) {
        }));
        assertFalse(ClimberCollisions.applies(null, ONE_BLOCK, new AABB(0, 0, 0, 1, 1, 1)));
        ClimberCollisions.enabled = false;
        try {
            assertFalse(ClimberCollisions.applies(MOB, ONE_BLOCK, new AABB(0, 0, 0, 1, 1, 1)));
        } finally {
            ClimberCollisions.enabled = true;
        }
    }

    @Test
    void theShadowComparisonCountsOrderAndSignedZeros() {
        AABB box = new AABB(0, 0, 0, 1, 1, 1);
        long before = ClimberCollisions.SHADOW_MISMATCHES.get();
        // b differs from a only by -0.0, which the comparison counts as a mismatch; c lets order
        // be tested.
        double[] a = {0, 0, 0, 1, 1, 1}, b = {-0.0, 0, 0, 1, 1, 1}, c = {1, 1, 1, 2, 2, 2};
        ClimberCollisions.compare(List.of(a, c), List.of(a.clone(), c.clone()), box);
        assertEquals(before, ClimberCollisions.SHADOW_MISMATCHES.get());
        ClimberCollisions.compare(List.of(a), List.of(b), box);
        // The same boxes in another order and a missing box each count once, making three with the
        // signed zero.
        ClimberCollisions.compare(List.of(a, c), List.of(c, a), box);
        ClimberCollisions.compare(List.of(a), List.of(), box);
        assertEquals(before + 3, ClimberCollisions.SHADOW_MISMATCHES.get());
    }
}
