package bons.furious.patch.animus_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>animus_equivalency_preview_memo</b> - the <b>Sigil of Equivalency</b> preview
 * re-reads its last search instead of rebuilding it every frame.
 *
 * <p>The memo keeps, for every position the last walk polled, whether it held the
 * target block. A repeat polls the same positions in the same order and stops at the
 * first read that disagrees; the walk then continues from that point. When nothing
 * disagrees, the previous matches are returned in their previous order.
 *
 * <p>{@code -Dbons_and_furious.animusEquivalencyPreviewMemo=false} restores the
 * original. In shadow mode the original also runs, is compared, and its result is
 * returned.
 */
public final class EquivalencyPreviews {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.animusEquivalencyPreviewMemo", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.animusEquivalencyPreviewMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Searches answered entirely from the memo. */
    public static long reused;
    /** Searches that continued a memoised walk from its first changed position. */
    public static long continued;

    private static volatile boolean announced;

    private EquivalencyPreviews() {
    }

    /** One completed BFS - enough state to replay or extend it. */
    private static final class Memo {
        /**
         * The reference is weak, so the memo does not keep a level alive. Once the level is
         * collected, sameKey never matches again.
         */
        final WeakReference<Level> level;
        final BlockPos center;
        final Block target;
        final int radius;
        final Direction face;
        /** The positions the walk polled, in poll order. */
        final BlockPos[] polled;
        /** {@code polled[i]} matched the block then. */
        final boolean[] matched;
        /**
         * Only the first n entries of polled and matched are meaningful; the arrays may be longer.
         */
        final int n;
        /** The matches, in result (poll) order. */
        final BlockPos[] matches;
        final int matchCount;

        Memo(Level level, BlockPos center, Block target, int radius, Direction face,
             BlockPos[] polled, boolean[] matched, int n, BlockPos[] matches, int matchCount) {
            this.level = new WeakReference<>(level);
            this.center = center;
            this.target = target;
            this.radius = radius;
            this.face = face;
            this.polled = polled;
            this.matched = matched;
            this.n = n;
            this.matches = matches;
            this.matchCount = matchCount;
        }

        boolean sameKey(Level level, BlockPos center, Block target, int radius, Direction face) {
            // Level, target and face are compared by identity, the centre by equals.
            return this.level.get() == level && this.target == target
                    && this.radius == radius && this.face == face && this.center.equals(center);
        }
    }

    /** The last completed walk; each walk replaces it whole. */
    private static volatile Memo last;

    /**
     * Falls through to the original on every shape the memo was not designed around.
     */
    public static List<BlockPos> find(Level level, BlockPos pos, Block target, int range, Direction face,
                                      Operation<List<BlockPos>> original) {
        // Out-of-range inputs go to the original and leave the memo untouched.
        if (!enabled || level == null || pos == null || face == null
                || range < 0 || range > 1024
                || Math.abs(pos.m_123341_()) > 33_000_000 || Math.abs(pos.m_123343_()) > 33_000_000
                || pos.m_123342_() < -2000 || pos.m_123342_() > 2000) {
            return original.call(level, pos, target, range, face);
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: animus_equivalency_preview_memo applies (the Sigil of Equivalency preview re-reads its last search instead of rebuilding it every frame){}",
                    SHADOW ? " - shadow verification on" : "");
        }

        // This runs even in shadow mode, so the memo is refreshed although the original's list is
        // returned.
        List<BlockPos> memoised = search(level, pos, target, range, face);
        if (SHADOW) {
            List<BlockPos> naive = original.call(level, pos, target, range, face);
            SHADOW_CHECKS.incrementAndGet();
            // List equality is ordered: the same positions in another order count as a mismatch.
            if (!naive.equals(memoised)) {
                long count = SHADOW_MISMATCHES.incrementAndGet();
                if (count <= 20) {
                    LOGGER.warn("Bons and Furious: animus_equivalency_preview_memo shadow mismatch #{} at {}: {} positions kept, {} by the original",
                            count, pos, memoised.size(), naive.size());
                }
            }
            return naive;
        }
        return memoised;
    }

    /**
     * Answers from the memo when every position it polled still reads the same;
     * otherwise continues the walk from the first position that changed.
     */
    public static List<BlockPos> search(Level level, BlockPos center, Block target, int range, Direction face) {
        Memo memo = last;
        if (memo != null && !memo.sameKey(level, center, target, range, face)) {
            memo = null;
        }

        // diff ends as the index of the first disagreeing poll, or n when all agree. diffMatched
        // is the new reading at that position.
        int diff = 0;
        boolean diffMatched = false;
        if (memo != null) {
            // Walk the unchanged prefix. The first read that disagrees is handed to
            // the continuation together with its new value.
            while (diff < memo.n) {
                boolean now = level.m_8055_(memo.polled[diff]).m_60734_() == target;
                if (now != memo.matched[diff]) {
                    diffMatched = now;
                    break;
                }
                diff++;
            }
            // Every poll agrees, so a rerun would repeat the walk exactly. A fresh list is
            // returned each time, so callers cannot alter the memo.
            if (diff == memo.n) {
                reused++;
                List<BlockPos> replay = new ArrayList<>(memo.matchCount);
                for (int i = 0; i < memo.matchCount; i++) {
                    replay.add(memo.matches[i]);
                }
                return replay;
            }
            continued++;
        }
        // With no usable memo, diff stays 0 and run reads the level for every poll.
        return run(level, center, target, range, face, memo, diff, diffMatched);
    }

    /** Whether the position lies on the search plane through {@code c} for this face,
     *  within {@code range}. */
    static boolean onPlane(int x, int y, int z, BlockPos c, int range, Direction face) {
        int dx = Math.abs(x - c.m_123341_());
        int dy = Math.abs(y - c.m_123342_());
        int dz = Math.abs(z - c.m_123343_());
        // This is Chebyshev distance on the plane. With range 2 and face UP, the 25 positions at
        // the centre's height with x and z within 2 of it qualify.
        if (face == Direction.UP || face == Direction.DOWN) {
            return y == c.m_123342_() && Math.max(dx, dz) <= range;
        }
        if (face == Direction.NORTH || face == Direction.SOUTH) {
            return z == c.m_123343_() && Math.max(dx, dy) <= range;
        }
        return x == c.m_123341_() && Math.max(dy, dz) <= range;
    }

    /** The BFS, plus the two things the memo reads off it: the poll trace and the
     *  result order. {@code memo} is the unchanged prefix of a previous walk - polls
     *  inside it answer from the trace instead of the level. */
    static List<BlockPos> run(Level level, BlockPos center, Block target, int range, Direction face,
                              Memo memo, int diff, boolean diffMatched) {
        // This is the number of cells on the plane; range 2 gives 5 * 5 = 25. It also caps the
        // number of matches. Range is at most 1024 here, so 2049 * 2049 fits an int.
        int maxNums = (range * 2 + 1) * (range * 2 + 1);

        int[][] directions;
        if (face == Direction.UP || face == Direction.DOWN) {
            directions = new int[][] {{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
        } else if (face == Direction.NORTH || face == Direction.SOUTH) {
            directions = new int[][] {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
        } else {
            directions = new int[][] {{0, 0, 1}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}};
        }

        // This is the starting size only; the arrays double when full. Range 2 gives 29 and range
        // 1024 gives 4100. The floor of 16 keeps doubling from starting at zero.
        int capacity = Math.max(16, Math.min(maxNums, 4096) + 4);
        BlockPos[] queue = new BlockPos[capacity];
        int qh = 0;
        int qt = 0;
        LongOpenHashSet visited = new LongOpenHashSet();
        BlockPos[] polled = new BlockPos[capacity];
        boolean[] matched = new boolean[capacity];
        int polledCount = 0;
        List<BlockPos> matches = new ArrayList<>();

        queue[qt++] = center;
        visited.add(center.m_121878_());
        while (qh < qt && matches.size() < maxNums) {
            BlockPos it = queue[qh++];
            if (!onPlane(it.m_123341_(), it.m_123342_(), it.m_123343_(), center, range, face)) {
                continue;
            }
            boolean hit;
            // The walk is deterministic: with the same hits in the same order it polls the same
            // positions, so poll i here is memo.polled[i] for every i up to diff. Those polls
            // answer from the trace, poll diff takes the value just read, and later polls read the
            // level.
            if (memo != null && polledCount < diff) {
                hit = memo.matched[polledCount];
            } else if (memo != null && polledCount == diff) {
                hit = diffMatched;
            } else {
                hit = level.m_8055_(it).m_60734_() == target;
            }
            // polled and matched grow together so their indices stay paired.
            if (polledCount == polled.length) {
                polled = Arrays.copyOf(polled, polledCount * 2);
                matched = Arrays.copyOf(matched, polledCount * 2);
            }
            polled[polledCount] = it;
            matched[polledCount] = hit;
            polledCount++;
            // Misses stay in the trace but are not expanded. A miss turning into a hit is what
            // changes the walk.
            if (!hit) {
                continue;
            }
            matches.add(it.m_7949_());
            for (int[] step : directions) {
                int kx = it.m_123341_() + step[0];
                int ky = it.m_123342_() + step[1];
                int kz = it.m_123343_() + step[2];
                long neighbourKey = BlockPos.m_121882_(kx, ky, kz);
                // Positions are marked when queued, so each one enters the queue at most once.
                if (!visited.contains(neighbourKey) && onPlane(kx, ky, kz, center, range, face)) {
                    visited.add(neighbourKey);
                    if (qt == queue.length) {
                        queue = Arrays.copyOf(queue, queue.length * 2);
                    }
                    queue[qt++] = new BlockPos(kx, ky, kz);
                }
            }
        }

        BlockPos[] results = matches.toArray(new BlockPos[0]);
        // The memo gets its own array of the matches, not the returned list, so later changes to
        // that list leave it intact. Every walk, continued or fresh, replaces it.
        last = new Memo(level, center, target, range, face, polled, matched, polledCount, results, results.length);
        return matches;
    }
}
