/*
 * Tests CrowCropSearch, a search for a crow's crop goal that checks each chunk section's palette
 * for a block tagged crow food before reading any position in that section. Field serves chunks of
 * 24 single-value sections, all stone except section index 3 of chunk 0,0, which holds the chosen
 * block; crow puts a mob in such a level. search returns the position it found, null when nothing
 * matches, or the FALLBACK sentinel when it declines, so that the caller runs its own search. ring
 * and layers give the order in which offsets are visited, and shadow counts answers that differ
 * from the other search's.
 */
package bons.furious.patch.alexsmobs_crow_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.alexsmobs.misc.AMTagRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.SingleValuePalette;

import org.junit.jupiter.api.Test;

class CrowCropSearchTest {
    static final Block CROP = new Block(), STONE = new Block();

    static {
        // Tagging CROP with CROW_FOODBLOCKS makes it the only block the palette check accepts;
        // STONE stays untagged.
        CROP.m_204297_().m_205769_(List.of(AMTagRegistry.CROW_FOODBLOCKS));
    }

    static LevelChunk chunk(int x, int z, Block below) {
        LevelChunkSection[] sections = new LevelChunkSection[24];
        for (int i = 0; i < sections.length; i++) {
            BlockState state = (i == 3 ? below : STONE).m_49966_();
            // One state per section through a single-value palette means a palette check answers
            // for all 4096 positions of the section at once.
            sections[i] = new LevelChunkSection(new PalettedContainer<>(new SingleValuePalette<>(List.of(state))), (short) 4096);
        }
        return new LevelChunk(new ChunkPos(x, z), sections);
    }

    /** The crops fill the section under y 0 of chunk 0 0; every other section is stone. */
    static final class Field extends Level {
        final Block crops;

        Field(boolean client, Block crops) {
            super(client);
            this.crops = crops;
        }

        @Override
        public ChunkSource m_7726_() {
            return new ChunkSource() {
                @Override
                public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
                    // Only chunk 0,0 gets the crops; every other chunk is all stone, whatever the
                    // status or load flag.
                    return chunk(x, z, x == 0 && z == 0 ? crops : STONE);
                }
            };
        }
    }

    static PathfinderMob crow(Level level) {
        return new PathfinderMob() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    @Test
    void aCropSearchReadsOnlySectionsWhosePaletteHoldsCrowFood() {
        assertTrue(CrowCropSearch.READY);
        List<BlockPos> read = new ArrayList<>();
        BlockPos target = new BlockPos(1, -1, 1);
        // read.add always returns true, so every position the search asks about is recorded, and
        // the goal matches only target.
        CrowCropSearch.Goal goal = (level, pos) -> read.add(pos.m_7949_()) && pos.equals(target);

        assertEquals(target, CrowCropSearch.search(goal, crow(new Field(false, CROP)), 3, 1, 0));
        // Every position read has non-negative x and z, so neighbouring chunks at negative
        // coordinates were never read, because their palettes hold only stone.
        assertTrue(read.stream().allMatch(p -> p.m_123341_() >= 0 && p.m_123343_() >= 0), read.toString());
        // The target is the last position read, so the search stops at its first match.
        assertEquals(target, read.get(read.size() - 1));
        read.clear();
        // With stone everywhere no palette passes, so the goal is never called and the result is
        // null rather than FALLBACK.
        assertNull(CrowCropSearch.search((level, pos) -> read.add(pos), crow(new Field(false, STONE)), 3, 1, 0),
                "no crow food anywhere: nothing found, nothing read");
        assertEquals(List.of(), read);
    }

    @Test
    void theSearchDeclinesClientLevelsAndWideRadiiAndStandsAsideForOtherGoals() {
        CrowCropSearch.Goal goal = (level, pos) -> true;
        // A client level, and a radius of 129, both make the search decline with the FALLBACK
        // sentinel.
        assertSame(CrowCropSearch.FALLBACK, CrowCropSearch.search(goal, crow(new Field(true, CROP)), 3, 1, 0));
        assertSame(CrowCropSearch.FALLBACK, CrowCropSearch.search(goal, crow(new Field(false, CROP)), 129, 1, 0));
        // A lambda goal is not the crow's own goal type, so eligible rejects it.
        assertFalse(CrowCropSearch.eligible(goal, crow(new Field(false, CROP))), "only the crow's own goal");
    }

    @Test
    void offsetsGoRingByRingAndLayersAlternateOutward() {
        int[] ring = CrowCropSearch.ring(3);
        // ring(3) gives 25 distinct offsets, starting with the centre offset 0.
        assertEquals(25, ring.length);
        assertEquals(0, ring[0]);
        assertEquals(25, Arrays.stream(ring).distinct().count());
        // Each int packs one offset in its upper 16 bits and the other in its lower 16, read back
        // with >> 16 and a short cast; the first nine lie within 1 of the centre, so the inner 3x3
        // ring comes first.
        assertTrue(Arrays.stream(ring).limit(9).allMatch(c -> Math.abs(c >> 16) <= 1 && Math.abs((short) c) <= 1));
        // layers(2, 0) starts at the base layer and alternates up and down outward to 2; a count
        // of 0 gives no layers.
        assertArrayEquals(new int[] {0, 1, -1, 2, -2}, CrowCropSearch.layers(2, 0));
        assertArrayEquals(new int[0], CrowCropSearch.layers(0, 1));
    }

    @Test
    void shadowModeCountsOnlyDifferentAnswers() {
        BlockPos found = new BlockPos.MutableBlockPos().m_122178_(1, 2, 3);
        // SHADOW_MISMATCHES is a static counter shared across tests, so it is compared against its
        // value from before these calls rather than against zero.
        long before = CrowCropSearch.SHADOW_MISMATCHES.get();
        CrowCropSearch.shadow(found, true, found);
        CrowCropSearch.shadow(null, false, null);
        assertEquals(before, CrowCropSearch.SHADOW_MISMATCHES.get());
        // A null answer where the other search found a position counts as one mismatch.
        CrowCropSearch.shadow(null, true, found);
        CrowCropSearch.shadow(found, true, new BlockPos(1, 2, 3));
        assertEquals(before + 2, CrowCropSearch.SHADOW_MISMATCHES.get());
    }
}
