/*
 * Tests the small helpers of the lookup-loops patch: range counters, face checks on multiface
 * states, single-value palette lookups, kept resource-id text and kept clip boxes. Several helpers
 * have static switches or static mismatch counters. Tests flip a switch inside try/finally so
 * later tests see it restored, and they compare counter deltas rather than absolute values,
 * because the counters are shared across tests.
 */
package bons.furious.patch.vanilla_lookup_loops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.SingleValuePalette;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.ArrayVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.SliceShape;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;

class LookupLoopsTest {
    /**
     * One unit-cube box, reused as the expected box list for every shape.
     */
    private static final List<AABB> BLOCK = List.of(new AABB(0, 0, 0, 1, 1, 1));

    @Test
    void rangeCountersStepOnlyPositiveRegions() {
        // Counter mode needs the first and third arguments to be positive; a zero in either turns
        // it off.
        assertTrue(RangeCounters.counterMode(2, 3, 6));
        assertFalse(RangeCounters.counterMode(0, 3, 6));
        assertFalse(RangeCounters.counterMode(2, 3, 0));
        // enabled is static, so it is turned back on in finally.
        RangeCounters.enabled = false;
        try {
            assertFalse(RangeCounters.counterMode(2, 3, 6));
        } finally {
            RangeCounters.enabled = true;
        }
    }

    @Test
    void faceChecksFindASetOrAClearFace() {
        BlockState none = new BlockState(false);
        // up has only the UP face property set true; all gets every direction's property set in
        // the loop below.
        BlockState up = none.m_61124_(MultifaceBlock.m_153933_(Direction.UP), true);
        BlockState all = none;
        for (Direction direction : Direction.values()) all = all.m_61124_(MultifaceBlock.m_153933_(direction), true);

        // any is true when some listed direction's face property equals the requested value: up
        // has a set face and a clear face, none has no set face and all has no clear face.
        assertTrue(FaceLoops.any(up, Direction.values(), true));
        assertFalse(FaceLoops.any(none, Direction.values(), true));
        assertTrue(FaceLoops.any(up, Direction.values(), false));
        assertFalse(FaceLoops.any(all, Direction.values(), false));
        // Only DOWN is checked here, and it is clear on up.
        assertFalse(FaceLoops.any(up, new Direction[] {Direction.DOWN}, true));
    }

    @Test
    void otherPalettesAndOtherIdsAreAskedThemselves() {
        // A palette that is not single-valued is asked for the id itself.
        Palette<String> listed = id -> "entry " + id;
        assertEquals("entry 0", SingleValueSections.valueFor(listed, 0));
        SingleValuePalette<String> single = new SingleValuePalette<>(List.of("stone"));
        // A single-value palette asked for id 1 is asked itself, and it throws.
        assertThrows(IllegalStateException.class, () -> SingleValueSections.valueFor(single, 1));
    }

    @Test
    void resourceIdsKeepTheirFirstText() {
        // first hands back the very string it was given.
        assertSame("a:b", RlStrings.first("a:b"));
        long mismatches = RlStrings.SHADOW_MISMATCHES.get();
        // Equal texts are not counted; the differing pair adds exactly one mismatch.
        RlStrings.shadow("a:b", "a:b");
        RlStrings.shadow("a:b", "a:c");
        assertEquals(mismatches + 1, RlStrings.SHADOW_MISMATCHES.get());
    }

    @Test
    void onlyThePlainBlockShapesKeepAnImmutableCopyOfTheirBoxes() {
        // The three plain shape classes qualify, but an anonymous subclass does not, so the class
        // is matched exactly.
        assertTrue(ClipBoxes.keepable(new CubeVoxelShape(BLOCK)));
        assertTrue(ClipBoxes.keepable(new ArrayVoxelShape(BLOCK)));
        assertTrue(ClipBoxes.keepable(new SliceShape(BLOCK)));
        assertFalse(ClipBoxes.keepable(new ArrayVoxelShape(BLOCK) {
        }));

        // keep copies the list: clearing the source afterwards leaves kept intact, and kept
        // rejects additions.
        List<AABB> boxes = new ArrayList<>(BLOCK);
        List<AABB> kept = ClipBoxes.keep(boxes);
        boxes.clear();
        assertEquals(BLOCK, kept);
        assertThrows(UnsupportedOperationException.class, () -> kept.add(BLOCK.get(0)));
    }

    @Test
    void shadowAnswersTheFreshBoxesAndCountsADifference() {
        VoxelShape shape = new CubeVoxelShape(BLOCK);
        long mismatches = ClipBoxes.SHADOW_MISMATCHES.get();
        // shadow returns the shape's own boxes even when given an empty list, and counts that
        // difference once.
        assertEquals(BLOCK, ClipBoxes.shadow(shape, shape.m_83299_()));
        assertEquals(BLOCK, ClipBoxes.shadow(shape, List.of()));
        assertEquals(mismatches + 1, ClipBoxes.SHADOW_MISMATCHES.get());
    }
}
