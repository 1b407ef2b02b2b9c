package bons.furious.patch.mowziesmobs_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoizes noise columns during a Wroughtnaut chamber attempt, so each (x, z) column is
 * computed once per generator, height accessor and random state.
 */
public final class ChamberColumns {
    public static final String KEY = "mowziesmobs_chamber_column_memo";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsChamberColumnMemo", "true"));

    private static volatile boolean announced;

    private ChamberColumns() {}

    /** Columns computed so far, tied to the generator, height accessor and state first seen. */
    public static final class Memo {
        /**
         * The memo's inputs are compared by identity, not by equals.
         */
        final ChunkGenerator generator;
        final LevelHeightAccessor height;
        final RandomState state;
        final Long2ObjectOpenHashMap<NoiseColumn> columns = new Long2ObjectOpenHashMap<>();

        Memo(ChunkGenerator generator, LevelHeightAccessor height, RandomState state) {
            this.generator = generator;
            this.height = height;
            this.state = state;
        }
    }

    /** Wraps the column lookup; calls with other inputs than the memo's go straight through. */
    public static NoiseColumn column(ChunkGenerator generator, int x, int z, LevelHeightAccessor height,
                                     RandomState state, Operation<NoiseColumn> original, LocalRef<Memo> memo) {
        if (!enabled) return original.call(generator, x, z, height, state);
        Memo current = memo.get();
        // The first call in an attempt binds the memo to its inputs for the rest of that attempt.
        if (current == null) {
            current = new Memo(generator, height, state);
            memo.set(current);
        }
        // Calls with other inputs bypass the memo and are never stored, so they cannot be served
        // columns from different inputs.
        if (current.generator != generator || current.height != height || current.state != state) {
            return original.call(generator, x, z, height, state);
        }
        // x fills the high 32 bits and z the low 32. The mask stops a negative z from
        // sign-extending over x. For example, x=1, z=-1 gives 0x00000001FFFFFFFF. Without the mask
        // the key would be -1, the same as for x=-1, z=-1.
        long key = ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
        NoiseColumn column = current.columns.get(key);
        // A null result is not distinguishable from a miss, so it is computed again on every
        // lookup.
        if (column == null) {
            column = original.call(generator, x, z, height, state);
            current.columns.put(key, column);
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (a Wroughtnaut chamber attempt computes each noise column once)", KEY);
            }
        }
        return column;
    }
}
