/*
 * Checks that TemplatePositions.at returns one shared BlockPos for each coordinate triple inside
 * the 0..63 cube, and a new instance outside it. While the static enabled switch is off it always
 * returns a new instance. In every case the returned position carries the requested coordinates.
 */
package bons.furious.patch.vanilla_template_memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class TemplatePositionsTest {
    @Test
    void positionsInsideTheCubeAreSharedAndKeepTheirCoordinates() {
        assertSame(TemplatePositions.at(1, 2, 3), TemplatePositions.at(1, 2, 3));
        // The 63 cases probe the upper edge of the cube on each axis separately.
        for (int[] p : new int[][] {{1, 2, 3}, {63, 0, 0}, {0, 63, 0}, {0, 0, 63}, {5, 40, 17}}) {
            assertEquals(new BlockPos(p[0], p[1], p[2]), TemplatePositions.at(p[0], p[1], p[2]));
        }
    }

    @Test
    void positionsOutsideTheCubeOrWhileOffAreNew() {
        // Each triple is just outside the cube on one axis: 64 above the top, -1 below the bottom,
        // 100 well past it.
        for (int[] p : new int[][] {{64, 0, 0}, {0, -1, 0}, {0, 0, 100}}) {
            BlockPos pos = TemplatePositions.at(p[0], p[1], p[2]);
            assertEquals(new BlockPos(p[0], p[1], p[2]), pos);
            assertNotSame(pos, TemplatePositions.at(p[0], p[1], p[2]));
        }
        // enabled is static and shared by all tests, so it is put back in finally even if the
        // assertion fails.
        TemplatePositions.enabled = false;
        try {
            assertNotSame(TemplatePositions.at(1, 2, 3), TemplatePositions.at(1, 2, 3));
        } finally {
            TemplatePositions.enabled = true;
        }
    }
}
