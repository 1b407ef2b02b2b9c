package bons.furious.patch.skyarena_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.jrdemiurge.skyarena.block.entity.AltarBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets a Sky Arena altar reuse its spawn-square sweep for a configured number of
 * ticks; only the per-player distance filter runs on every call.
 */
public final class SkyarenaSpawnCache {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static final String KEY = "skyarena_spawn_scan_cache_ticks";

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.skyarenaSpawnScanCacheTicks", "true"));

    // Shadow mode: also compute the original answer, count and log mismatches, and
    // still return the cached one.
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.skyarenaSpawnScanCacheTicks.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    // Fresh sweeps taken against sweeps reused from the altar's memo.
    public static final AtomicLong SWEEPS = new AtomicLong();
    public static final AtomicLong REUSED = new AtomicLong();

    private static volatile boolean announced;

    private SkyarenaSpawnCache() {
    }

    /** One sweep: where the ring was, when it was walked, and what the walk saw. */
    static final class Sweep {

        final Level level;
        final BlockPos center;
        final boolean water;
        final int radius;
        final long tick;
        final BlockPos[] columns;

        Sweep(Level level, BlockPos center, boolean water, int radius, long tick, BlockPos[] columns) {
            this.level = level;
            this.center = center;
            this.water = water;
            this.radius = radius;
            this.tick = tick;
            this.columns = columns;
        }
    }

    /** The configured reuse window in ticks, read on first use; below 1 it acts as 1. */
    private static final class Window {
        /**
         * Held in a holder class, so it is read once on first use; later config changes apply only
         * after a restart.
         */
        static final int TICKS = PureConfig.intValue("skyarena_spawn_scan_cache_ticks", 20, 0, 1200);
    }

    public static int ticks() {
        return Window.TICKS;
    }

    /** The cached {@code getValidSpawnSquares}: answers from the altar's sweep when it
        still stands, otherwise walks the ring, remembers the walk and filters it. */
    public static List<BlockPos> answer(AltarBlockEntity altar, Level level, BlockPos pos, Player player,
                                 Operation<List<BlockPos>> original) {
        // Falls back to the original when off, when the altar carries no memo, or when level or
        // pos is null.
        if (!enabled || !(altar instanceof SkyarenaCoo49MemoHolder memo) || level == null || pos == null) {
            return original.call(altar, level, pos, player);
        }
        long now = level.m_46467_();
        boolean water = altar.isAllowWaterAndAirSpawn();
        int radius = altar.getMobSpawnRadius();
        Sweep sweep = memo.bons$skyarenaCoo49Memo() instanceof Sweep s ? s : null;
        // A sweep is redone when level, water mode, radius or centre changes, when the clock runs
        // backwards, or when it is too old. Example: with a window of 20 and a sweep at tick 100,
        // it is reused through tick 119 and redone at 120.
        if (sweep == null || sweep.level != level || sweep.water != water || sweep.radius != radius
                || !sweep.center.equals(pos) || now < sweep.tick || now - sweep.tick >= Math.max(Window.TICKS, 1)) {
            // Walk the ring afresh and keep the result on the altar.
            sweep = new Sweep(level, pos.m_7949_(), water, radius, now,
                    columns(level, pos, water, radius));
            memo.bons$skyarenaCoo49SetMemo(sweep);
            SWEEPS.incrementAndGet();
        } else {
            REUSED.incrementAndGet();
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Sky Arena altars reuse their spawn-square sweep for {} tick(s))", KEY, Math.max(Window.TICKS, 1));
        }
        // This filter runs on every call because the player moves between calls while the sweep
        // does not.
        int around = altar.getSpawnDistanceFromPlayer();
        // Keep the columns farther from the player than the spawn distance, in sweep order.
        List<BlockPos> kept = new ArrayList<>();
        for (BlockPos column : sweep.columns) {
            // The test is strict: with a distance of 4 the bound is 16, so a column exactly 4
            // blocks away is dropped.
            if (player.m_20183_().m_123331_(column) > around * around) {
                kept.add(column);
            }
        }
        // Shadow mode runs the original every call, so each call costs a full sweep again. Every
        // mismatch is counted, but only the first 20 are logged.
        if (SHADOW) {
            List<BlockPos> fresh = original.call(altar, level, pos, player);
            SHADOW_CHECKS.incrementAndGet();
            if (!kept.equals(fresh) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow: kept sweep from tick {} answers {} squares, a fresh sweep {} (tick {})",
                        KEY, sweep.tick, kept.size(), fresh.size(), now);
            }
        }
        return kept;
    }

    /** The columns within the radius whose feet, body, head and four side neighbours are
        free; without water and air spawning they must be air over a non-air floor,
        otherwise only collision-free. */
    static BlockPos[] columns(Level level, BlockPos pos, boolean water, int radius) {
        // The columns lie in a disc where i² + j² ≤ r², so a radius of 2 gives 13 columns.
        List<BlockPos> out = new ArrayList<>();
        // One cursor serves every block lookup, and kept positions are new BlockPos objects, so
        // the cursor never escapes.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int cx = pos.m_123341_();
        int cy = pos.m_123342_();
        int cz = pos.m_123343_();
        for (int i = -radius; i <= radius; i++) {
            for (int j = -radius; j <= radius; j++) {
                if (i * i + j * j > radius * radius) {
                    continue;
                }
                int x = cx + i;
                int z = cz + j;
                boolean spawnable;
                // Only this branch checks the floor: the block below must be non-air. The
                // water-and-air branch requires no floor.
                if (!water) {
                    spawnable = level.m_46859_(cursor.m_122178_(x, cy, z))
                            && level.m_46859_(cursor.m_122178_(x, cy + 1, z))
                            && level.m_46859_(cursor.m_122178_(x, cy + 2, z))
                            && level.m_46859_(cursor.m_122178_(x, cy, z - 1))
                            && level.m_46859_(cursor.m_122178_(x, cy, z + 1))
                            && level.m_46859_(cursor.m_122178_(x + 1, cy, z))
                            && level.m_46859_(cursor.m_122178_(x - 1, cy, z))
                            && !level.m_46859_(cursor.m_122178_(x, cy - 1, z));
                } else {
                    spawnable = SkyarenaSpawnScan.open(level, cursor.m_122178_(x, cy, z))
                            && SkyarenaSpawnScan.open(level, cursor.m_122178_(x, cy + 1, z))
                            && SkyarenaSpawnScan.open(level, cursor.m_122178_(x, cy + 2, z))
                            && SkyarenaSpawnScan.open(level, cursor.m_122178_(x, cy, z - 1))
                            && SkyarenaSpawnScan.open(level, cursor.m_122178_(x, cy, z + 1))
                            && SkyarenaSpawnScan.open(level, cursor.m_122178_(x + 1, cy, z))
                            && SkyarenaSpawnScan.open(level, cursor.m_122178_(x - 1, cy, z));
                }
                if (spawnable) {
                    out.add(new BlockPos(x, cy, z));
                }
            }
        }
        // Stored as an array; each call builds a new kept list, so callers never alter the stored
        // sweep.
        return out.toArray(new BlockPos[0]);
    }
}
