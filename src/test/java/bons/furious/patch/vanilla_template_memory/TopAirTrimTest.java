/*
 * Checks TopAirTrim, which removes air entries above the highest solid block of a structure block
 * list. An entity height can raise the cut, while a list with no solid block is left whole.
 * TopAirTrim also keeps a global DROPPED counter and a nesting depth, set by enterResource and
 * exitResource, that decides whether fromResource reports a read as trimmable. at() builds a
 * one-column block entry, and heights() reads back the y of each entry in order.
 */
package bons.furious.patch.vanilla_template_memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import org.junit.jupiter.api.Test;

class TopAirTrimTest {
    static final BlockState AIR = new BlockState(true);
    static final BlockState STONE = new BlockState(false);

    static StructureBlockInfo at(int y, BlockState state) {
        return new StructureBlockInfo(new BlockPos(0, y, 0), state, null);
    }

    static List<Integer> heights(List<StructureBlockInfo> blocks) {
        // Returns the y values in list order, so an assertion checks both which entries survived
        // and that their order is unchanged.
        return blocks.stream().map(b -> b.f_74675_().m_123342_()).toList();
    }

    @Test
    void airAboveTheHighestSolidBlockIsDropped() {
        List<StructureBlockInfo> blocks = new ArrayList<>(List.of(
                at(0, AIR), at(1, STONE), at(2, AIR), at(3, STONE), at(4, AIR), at(5, AIR)));
        // DROPPED is shared across tests, so the test compares the difference rather than an
        // absolute value.
        long dropped = TopAirTrim.DROPPED.get();

        // With Integer.MIN_VALUE as the entity height, only the highest stone at y 3 matters: the
        // air at 4 and 5 goes, while the air at 0 and 2 below it stays.
        assertEquals(2, TopAirTrim.trim(blocks, Integer.MIN_VALUE));
        assertEquals(List.of(0, 1, 2, 3), heights(blocks));
        assertEquals(dropped + 2, TopAirTrim.DROPPED.get());
    }

    @Test
    void aCeilingKeepsItsHeadroomAndAllAirWithoutCeilingStays() {
        List<StructureBlockInfo> blocks = new ArrayList<>(List.of(
                at(0, STONE), at(5, AIR), at(6, AIR), at(7, AIR)));
        // The highest entity sits at 4: air up to 6 stays.
        assertEquals(1, TopAirTrim.trim(blocks, 4));
        // Stone tops out at 0, but the entity at 4 keeps air through y 6, so only y 7 is dropped.
        assertEquals(List.of(0, 5, 6), heights(blocks));

        List<StructureBlockInfo> air = new ArrayList<>(List.of(at(0, AIR), at(1, AIR)));
        // All air and no entity: nothing is trimmed, so an empty list can never come out of this
        // case.
        assertEquals(0, TopAirTrim.trim(air, Integer.MIN_VALUE));
        assertEquals(2, air.size());
    }

    @Test
    void onlyReadsInsideTheResourceBracketAreTrimmed() {
        // Two enters and one exit still leave the depth at one, so reads remain inside the bracket
        // until the second exit.
        assertFalse(TopAirTrim.fromResource());
        TopAirTrim.enterResource();
        TopAirTrim.enterResource();
        TopAirTrim.exitResource();
        assertTrue(TopAirTrim.fromResource());
        // The off switch overrides an open bracket; it is restored in finally because the flag is
        // static.
        TopAirTrim.enabled = false;
        try {
            assertFalse(TopAirTrim.fromResource());
        } finally {
            TopAirTrim.enabled = true;
        }
        TopAirTrim.exitResource();
        assertFalse(TopAirTrim.fromResource());
        // An unmatched exit does not leave the depth below zero.
        TopAirTrim.exitResource();
        TopAirTrim.enterResource();
        assertTrue(TopAirTrim.fromResource());
        TopAirTrim.exitResource();
        assertFalse(TopAirTrim.fromResource());
    }
}
