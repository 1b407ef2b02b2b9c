/*
 * Checks RetroScan, which walks a chunk's sections, hands swapped states to the level and counts
 * skipped sections in SKIPPED_SECTIONS. OneChunk serves exactly one chunk at (2, -1) and only
 * records the positions passed to m_7731_. run returns true when it handled the chunk itself and
 * false when the shipped pass should run. The skipped counter is static and shared, so each case
 * compares it against the value read at its start.
 */
package bons.furious.patch.blockswap_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import corgitaco.blockswap.config.BlockSwapConfig;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

import org.junit.jupiter.api.Test;

class RetroScanTest {
    /** A level holding one chunk, whose blocks are its sections' states; it records what is set. */
    static final class OneChunk extends Level {
        /**
         * Chunk (2, -1) spans block x 32..47 and z -16..-1, which the position checks below rely
         * on.
         */
        final LevelChunk chunk = new LevelChunk(new ChunkPos(2, -1));
        final Set<BlockPos> set = new HashSet<>();

        @Override
        public LevelChunk m_6325_(int x, int z) {
            // Any other chunk coordinates give null.
            return x == 2 && z == -1 ? chunk : null;
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            // The section index is y >> 4 plus 4, so y 16 lands in section 5; the low four bits of
            // each coordinate pick the cell inside the section.
            return chunk.m_7103_()[(pos.m_123342_() >> 4) + 4].m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
        }

        @Override
        public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
            // Only records the position; set.size() therefore counts distinct positions set.
            return set.add(pos);
        }
    }

    final Block stone = new Block(), dirt = new Block();
    final OneChunk level = new OneChunk();

    RetroScanTest() {
        LevelChunkSection[] sections = level.chunk.m_7103_();
        // Section 0 holds a state of Blocks.f_50016_ and section 5 holds stone's m_49966_ state;
        // the other sections stay as the chunk created them.
        sections[0] = new LevelChunkSection(new PalettedContainer<>(new BlockState(Blocks.f_50016_, true)));
        sections[5] = new LevelChunkSection(new PalettedContainer<>(stone.m_49966_()));
    }

    @Test
    void sectionsHoldingNothingToSwapAreSkippedUnwalked() {
        long skipped = RetroScan.SKIPPED_SECTIONS.get();
        BlockSwapConfig config = new BlockSwapConfig(Map.of(), Map.of());

        // With empty swap maps neither filled section has a state to swap, so both are counted as
        // skipped and nothing is set.
        assertTrue(RetroScan.run(level, level.chunk.m_7103_(), level.chunk, config));
        assertEquals(skipped + 2, RetroScan.SKIPPED_SECTIONS.get());
        assertTrue(level.set.isEmpty());
    }

    @Test
    void aSectionWithAStateToSwapIsWalkedWholeAndOnlyThere() {
        long skipped = RetroScan.SKIPPED_SECTIONS.get();
        BlockSwapConfig config = new BlockSwapConfig(Map.of(stone, dirt), Map.of());

        assertTrue(RetroScan.run(level, level.chunk.m_7103_(), level.chunk, config));
        assertEquals(skipped + 1, RetroScan.SKIPPED_SECTIONS.get(), "the air section");
        // Only section 5 is walked: 16 x 16 x 16 = 4096 positions, from (32, 16, -16) to (47, 31,
        // -1).
        assertEquals(4096, level.set.size());
        assertTrue(level.set.contains(new BlockPos(32, 16, -16)));
        assertTrue(level.set.contains(new BlockPos(47, 31, -1)));
    }

    @Test
    void theShippedPassRunsForAnyOtherChunkOrWhenOff() {
        BlockSwapConfig config = new BlockSwapConfig(Map.of(stone, dirt), Map.of());
        // run declines unless the array is the chunk's own sections and the chunk is the one the
        // level returns; a different chunk object at the same position is refused too.
        assertFalse(RetroScan.run(level, new LevelChunkSection[24], level.chunk, config), "not the chunk's sections");
        LevelChunk stranger = new LevelChunk(new ChunkPos(2, -1));
        assertFalse(RetroScan.run(level, stranger.m_7103_(), stranger, config), "not the level's chunk");
        RetroScan.enabled = false;
        try {
            assertFalse(RetroScan.run(level, level.chunk.m_7103_(), level.chunk, config));
        } finally {
            RetroScan.enabled = true;
        }
        // None of the declined calls set a block.
        assertTrue(level.set.isEmpty());
    }
}
