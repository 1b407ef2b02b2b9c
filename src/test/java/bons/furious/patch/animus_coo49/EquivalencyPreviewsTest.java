/*
 * Tests EquivalencyPreviews, which collects the positions of one block connected to a centre in
 * the plane facing a direction. It remembers its last walk: a repeat call replays that walk if
 * nothing changed, or continues it once a block was added. Glass reports GLASS only at the
 * positions it holds and Blocks.f_50016_ everywhere else. The reused and continued counters are
 * static, so they are read first and checked relative to that. find sends inputs outside the
 * memo's shape to the original operation.
 */
package bons.furious.patch.animus_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class EquivalencyPreviewsTest {
    static final Block GLASS = new Block();

    /** Glass at the positions held. */
    static final class Glass extends Level {
        final Set<BlockPos> at = new HashSet<>();

        @Override
        public BlockState m_8055_(BlockPos pos) {
            return (at.contains(pos) ? GLASS : Blocks.f_50016_).m_49966_();
        }
    }

    @Test
    void theRepeatedPreviewReplaysItsWalkAndContinuesAfterAChange() {
        Glass level = new Glass();
        BlockPos centre = new BlockPos(0, 64, 0);
        // Three glass blocks on y 64 touch each other, and one sits above the centre at y 65,
        // which a search facing UP must leave out.
        level.at.addAll(List.of(centre, new BlockPos(1, 64, 0), new BlockPos(1, 64, 1), new BlockPos(0, 65, 0)));
        long reused = EquivalencyPreviews.reused, continued = EquivalencyPreviews.continued;

        List<BlockPos> first = EquivalencyPreviews.search(level, centre, GLASS, 2, Direction.UP);
        assertEquals(List.of(centre, new BlockPos(1, 64, 0), new BlockPos(1, 64, 1)), first, "connected on the plane only");
        // An identical second call with the world unchanged is answered from the memo, which adds
        // one to reused.
        assertEquals(first, EquivalencyPreviews.search(level, centre, GLASS, 2, Direction.UP));
        assertEquals(reused + 1, EquivalencyPreviews.reused);

        // A glass block next to the centre on the same plane makes the next call continue the
        // remembered walk rather than replay it.
        level.at.add(new BlockPos(-1, 64, 0));
        List<BlockPos> grown = EquivalencyPreviews.search(level, centre, GLASS, 2, Direction.UP);
        assertEquals(continued + 1, EquivalencyPreviews.continued);
        // run with no earlier walk computes from scratch; comparing as sets checks that the
        // continued walk found the same positions, whatever their order.
        assertEquals(Set.copyOf(EquivalencyPreviews.run(level, centre, GLASS, 2, Direction.UP, null, 0, false)), Set.copyOf(grown));
        // Four is the three earlier positions plus the one added.
        assertEquals(4, grown.size());
    }

    @Test
    void inputsOutsideTheMemosShapeGoToTheOriginal() {
        List<BlockPos> original = List.of();
        // The answer is the original operation's own list, so both the 2000 argument and a centre
        // at y 5000 lie outside what the memo handles.
        assertEquals(original, EquivalencyPreviews.find(new Glass(), new BlockPos(0, 64, 0), GLASS, 2000, Direction.UP, args -> original));
        assertEquals(original, EquivalencyPreviews.find(new Glass(), new BlockPos(0, 5000, 0), GLASS, 2, Direction.UP, args -> original));
    }
}
