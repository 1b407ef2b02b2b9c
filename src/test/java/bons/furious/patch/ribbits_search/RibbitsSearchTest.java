/*
 * Tests RibbitsSearch, which offers ribbit goals a crop search and a fish search. declares uses
 * reflection to tell whether a class itself declares a method with a given name and parameter
 * types. A Level subclass that overrides m_8055_ is therefore left to the stock search, while a
 * class that only inherits the override is not. While READY is false, crops and fish pass the
 * centre, range and height to the wrapped operation and return its answer unchanged.
 */
package bons.furious.patch.ribbits_search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.yungnickyoung.minecraft.ribbits.entity.RibbitEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class RibbitsSearchTest {
    /**
     * Declares its own m_8055_ that only delegates to super; the check looks only at whether the
     * method is declared here.
     */
    static class Reading extends Level {
        @Override
        public BlockState m_8055_(BlockPos pos) {
            return super.m_8055_(pos);
        }
    }

    /**
     * Inherits the override without declaring it again, so declares answers false for this class.
     */
    static final class Plain extends Reading {
    }

    @Test
    void onlyALevelClassThatDeclaresAReaderIsLeftToTheStockSearch() {
        assertTrue(RibbitsSearch.declares(Reading.class, "m_8055_", BlockPos.class));
        assertFalse(RibbitsSearch.declares(Plain.class, "m_8055_", BlockPos.class));
        assertFalse(RibbitsSearch.declares(Plain.class, "m_6425_", BlockPos.class));
    }

    @Test
    void withoutTheSectionVerdictsTheGoalsSearchAsBefore() {
        assertFalse(RibbitsSearch.READY);
        List<Object[]> calls = new ArrayList<>();
        Optional<BlockPos> hit = Optional.of(new BlockPos(1, 2, 3));
        BlockPos center = new BlockPos(0, 64, 0);
        assertEquals(hit, RibbitsSearch.crops(new RibbitEntity(), center, 8, 2, pos -> true, args -> {
            calls.add(args);
            return hit;
        }));
        assertEquals(Optional.empty(), RibbitsSearch.fish(new RibbitEntity(), center, 8, 2, pos -> true, args -> {
            calls.add(args);
            return Optional.empty();
        }));
        assertEquals(2, calls.size());
        // The first three arguments passed on are the centre and the two ints, in the order given
        // to crops.
        assertEquals(List.of(center, 8, 2), List.of(calls.get(0)).subList(0, 3));
    }
}
