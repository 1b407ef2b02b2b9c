package bons.furious.patch.immersiveweathering_c49;

import com.ordana.immersive_weathering.data.block_growths.growths.ConfigurableBlockGrowth;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Immersive Weathering's area-scan growth checks, walked over a cached offset table instead of
 * a stream of block positions.
 * <p>
 * {@link #enabled} is on unless {@code -Dbons_and_furious.immersiveweatheringAreaScanTable=false}.
 */
public final class AreaScan {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System
            .getProperty("bons_and_furious.immersiveweatheringAreaScanTable", "true"));
    private static volatile boolean announced;

    private AreaScan() {}

    /** the offsets {@code BlockPos.m_121925_} yields around the origin, as flat {dx,dy,dz} triples */
    public static int[] offsets(int radiusX, int radiusY, int radiusZ) {
        // The number of offsets isn't known up front, so the positions are walked once to count
        // them and again to copy out each one's three coordinates.
        int count = 0;
        for (BlockPos ignored : BlockPos.m_121925_(BlockPos.f_121853_, radiusX, radiusY, radiusZ)) count++;
        int[] table = new int[count * 3];
        int i = 0;
        for (BlockPos pos : BlockPos.m_121925_(BlockPos.f_121853_, radiusX, radiusY, radiusZ)) {
            table[i++] = pos.m_123341_();
            table[i++] = pos.m_123342_();
            table[i++] = pos.m_123343_();
        }
        // The patch is announced the first time a table is built.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersiveweathering_area_scan_table applies (Immersive Weathering's area checks walk a cached offset table)");
        }
        return table;
    }

    /** Scans the offsets around pos (raised by yOffset, if any) in an order shuffled by the
     * position's seed. Blocks of the growth or of blockSet are counted, and reaching limit
     * returns false; a stopTest match returns false; a matchTest match marks the target found
     * and, with limit == -1, returns at once. Returns whether the target was found, or true
     * when there is no matchTest */
    public static boolean test(int[] offsets, BlockPos pos, Level level, ConfigurableBlockGrowth growth,
                               int limit, Optional<Integer> yOffset, Optional<RuleTest> matchTest,
                               Optional<RuleTest> stopTest, Optional<HolderSet<Block>> blockSet) {
        if (yOffset.isPresent()) {
            pos = pos.m_6630_(yOffset.get());
        }
        int count = 0;
        RandomSource random = RandomSource.m_216335_(Mth.m_14057_(pos));
        // With no matchTest the target counts as found from the start. That also keeps
        // matchTest.get() below from ever running on an empty Optional.
        boolean foundTarget = matchTest.isEmpty();

        int[] order = new int[offsets.length / 3];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // Fisher–Yates shuffle of the triple indices, seeded from the same value as random. The
        // same position therefore always visits its offsets in the same order.
        java.util.Random shuffler = new java.util.Random(Mth.m_14057_(pos));
        for (int i = order.length; i > 1; i--) {
            int j = shuffler.nextInt(i);
            int t = order[i - 1];
            order[i - 1] = order[j];
            order[j] = t;
        }

        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        for (int k = 0; k < order.length; k++) {
            // order holds triple indices, so an entry of 5 reads offsets[15], offsets[16] and
            // offsets[17].
            int off = order[k] * 3;
            BlockPos target = new BlockPos(x + offsets[off], y + offsets[off + 1], z + offsets[off + 2]);
            BlockState state = level.m_8055_(target);
            if (growth.getPossibleBlocks().contains(state.m_60734_()) || blockSet.isPresent() && state.m_204341_(blockSet.get())) {
                count++;
            }
            // A state that newly matches the target is not also tried against stopTest. Once the
            // target is found, every later state is tried against it.
            if (!foundTarget && matchTest.get().m_213865_(state, random)) {
                foundTarget = true;
                if (limit == -1) break;
            } else if (stopTest.isPresent() && stopTest.get().m_213865_(state, random)) {
                return false;
            }
            // The limit is checked after the match and stop tests, so the block that reaches it
            // has already been tested.
            if (limit != -1 && count >= limit) {
                return false;
            }
        }
        // An empty offset table ends here without reading the level.
        return foundTarget;
    }
}
