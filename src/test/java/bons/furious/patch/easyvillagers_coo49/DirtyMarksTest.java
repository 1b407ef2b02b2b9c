package bons.furious.patch.easyvillagers_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class DirtyMarksTest {
    static final class Clock extends Level {
        long time;

        @Override
        public long m_46467_() {
            return time;
        }
    }

    static final class Villagers extends BlockEntity {
        Villagers(BlockPos pos) {
            super(pos);
        }
    }

    @Test
    void aBlockMarksItselfOncePerIntervalOnItsOwnTick() {
        Clock clock = new Clock();
        Villagers block = new Villagers(new BlockPos(12, 64, -3));
        block.m_142339_(clock);
        List<Long> marks = new ArrayList<>();
        for (clock.time = 0; clock.time < 60; clock.time++) {
            if (DirtyMarks.mark(block)) marks.add(clock.time);
        }
        assertEquals(20, DirtyMarks.interval());
        assertEquals(3, marks.size());
        assertEquals(20, marks.get(1) - marks.get(0));
        assertEquals(Math.floorMod(-DirtyMarks.offset(block.m_58899_(), 20), 20), marks.get(0));
    }

    @Test
    void withoutALevelOrSwitchedOffEveryMarkGoesAhead() {
        Villagers block = new Villagers(new BlockPos(0, 0, 0));
        assertTrue(DirtyMarks.mark(block));
        block.m_142339_(new Clock());
        DirtyMarks.enabled = false;
        try {
            for (int i = 0; i < 3; i++) assertTrue(DirtyMarks.mark(block));
        } finally {
            DirtyMarks.enabled = true;
        }
    }

    @Test
    void offsetsStayInsideTheIntervalAndSpreadNeighbours() {
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int x = -8; x < 8; x++) {
            int offset = DirtyMarks.offset(new BlockPos(x, -60, x * 3), 20);
            assertTrue(offset >= 0 && offset < 20);
            seen.add(offset);
        }
        assertTrue(seen.size() > 4, "neighbours share few ticks");
        assertTrue(DirtyMarks.markTick(13, new BlockPos(0, 0, 0), 1));
    }
}
