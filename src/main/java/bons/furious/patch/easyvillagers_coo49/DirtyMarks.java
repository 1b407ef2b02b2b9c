/*
 * Throttles Easy Villagers block entities marking themselves changed. mark lets one through only
 * when the game time plus a per-position offset is a multiple of the configured interval, so each
 * position marks at most once every interval ticks, on its own tick. Marks and skips are counted,
 * and the first skip logs one line.
 */
package bons.furious.patch.easyvillagers_coo49;

import bons.pure.config.PureConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DirtyMarks {

    public static final String KEY = "easyvillagers_dirty_mark_interval";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.easyvillagersDirtyMarkInterval", "true"));

    public static long marked;

    public static long skipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private DirtyMarks() {

    }

    private static final class Interval {

        /**
         * Read once, on first use of Interval, since the nested class is initialised lazily.
         */
        static final int N = PureConfig.intValue(KEY, 20, 1, 200);
    }

    public static int interval() {
        return Interval.N;
    }

    public static boolean mark(final BlockEntity entity) {
        if (!enabled) return true;
        final Level level = entity.m_58904_();
        final int n = Interval.N;
        // No level, or an interval of one, means every call marks.
        if (level == null || n <= 1) return true;
        // With n 20 and offset 7, game time 113 gives 120, a multiple, and marks, while time 100
        // gives 107 and skips.
        if (markTick(level.m_46467_(), entity.m_58899_(), n)) {
            marked++;
            return true;
        }
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: Easy Villagers blocks mark themselves changed every {} ticks"
                    + " while idle (each with its own offset)", KEY, n);
        }
        return false;
    }

    public static boolean markTick(final long gameTime, final BlockPos pos, final int n) {
        return Math.floorMod(gameTime + offset(pos, n), (long) n) == 0;
    }

    // Spreads block positions over the interval so neighbouring blocks do not mark on the same tick.
    public static int offset(final BlockPos pos, final int n) {
        final long packed = pos.m_121878_();
        // Folds the packed position's high half into its low half and multiplies by a constant;
        // floorMod keeps the result in 0..n-1 even when mixed is negative.
        final int mixed = (int) (packed ^ (packed >>> 32)) * 0x9E3779B9;
        return Math.floorMod(mixed ^ (mixed >>> 16), n);
    }
}
