/*
 * Checks that OvenFacing.facing returns the FACING value of a BlockState. It falls back to the
 * given default when the state is null, has no FACING, or enabled is false.
 */
package bons.furious.patch.cookingforblockheads_oven_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.blay09.mods.cookingforblockheads.block.BlockKitchen;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class OvenFacingTest {
    @Test
    void theOvenFacesWhereItsStateSays() {
        // A state with FACING set to EAST must override the NORTH default.
        BlockState east = new BlockState(false).m_61124_(BlockKitchen.FACING, Direction.EAST);
        assertEquals(Direction.EAST, OvenFacing.facing(east, Direction.NORTH));
        assertEquals(Direction.NORTH, OvenFacing.facing(new BlockState(false), Direction.NORTH), "no FACING");
        assertEquals(Direction.NORTH, OvenFacing.facing(null, Direction.NORTH));
        // enabled is static, so it is restored in finally.
        OvenFacing.enabled = false;
        try {
            assertEquals(Direction.NORTH, OvenFacing.facing(east, Direction.NORTH));
        } finally {
            OvenFacing.enabled = true;
        }
    }
}
