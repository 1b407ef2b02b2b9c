/*
 * Lets Lootr's waiting ticker entries retest only the one chunk check that last held them back,
 * instead of rescanning every chunk. Callers must call `entry` with the ticker entry before each
 * `ownChunk` call, because `ownChunk` reads that entry from the shared static `current`. On an
 * entry's first call `ownChunk` passes it and marks it seen. Later calls scan the server cache,
 * then Lootr's per-dimension loaded-chunk map, and record the first blocker in the entry's memo.
 * Once a blocker is recorded, only that check runs until it passes and the memo is cleared. Shadow
 * mode reruns both full checks whenever an entry is held back.
 */
package bons.furious.patch.lootr_c49;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import noobanidus.mods.lootr.block.entities.TileTicker;
import noobanidus.mods.lootr.event.HandleChunk;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LootrTickerMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lootrTickerBlockerMemo", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.lootrTickerBlockerMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Memo kinds: NONE means no blocker recorded; HAS_CHUNK stores chunk coordinates; LOADED
     * stores the `ChunkPos` object.
     */
    public static final int NONE = 0, HAS_CHUNK = 1, LOADED = 2;
    private static volatile boolean announced;
    /**
     * A plain static written by `entry` and never cleared here, so `ownChunk` sees whichever entry
     * was recorded last.
     */
    private static Object current;

    private LootrTickerMemo() {
    }

    // Records the ticker entry that the following ownChunk call is about.
    public static void entry(Object entry) {
        current = entry;
    }

    /**
     * Returns whether the entry may proceed. A false stock result, a disabled gate, or a `current`
     * that is not both a memo and a ticker entry returns `hasChunk` unchanged.
     */
    public static boolean ownChunk(ServerChunkCache cache, boolean hasChunk) {
        if (!hasChunk || !enabled || !(current instanceof LootrEntryMemo memo) || !(current instanceof TileTicker.Entry entry)) {
            return hasChunk;
        }
        int kind = memo.bons$lootrC49Kind();
        if (kind != NONE) {
            // Repeat only the test that held this entry back; once it passes, the memo is cleared.
            boolean wait;
            if (kind == HAS_CHUNK) {
                wait = !cache.m_5563_(memo.bons$lootrC49X(), memo.bons$lootrC49Z());
            } else {
                // `loadedMiss` is false when the dimension has no set, so the memo is cleared and
                // the entry passes.
                wait = loadedMiss(entry.getDimension(), memo.bons$lootrC49Pos());
            }
            if (wait) {
                return waits(cache, entry);
            }
            // Only the kind is reset; the seen flag stays true, so the next call with no blocker
            // rescans in full.
            memo.bons$lootrC49Remember(NONE, 0, 0, null);
            return true;
        }
        // The first call on an entry passes unchanged; later calls scan and remember what holds it back.
        if (!memo.bons$lootrC49Seen()) {
            memo.bons$lootrC49SetSeen(true);
            return true;
        }
        // First chunk the cache does not have: remember its coordinates.
        for (ChunkPos chunk : (Set<ChunkPos>) (Set) entry.getChunkPositions()) {
            if (!cache.m_5563_(chunk.f_45578_, chunk.f_45579_)) {
                memo.bons$lootrC49Remember(HAS_CHUNK, chunk.f_45578_, chunk.f_45579_, null);
                return waits(cache, entry);
            }
        }
        // First chunk missing from Lootr's loaded set of the dimension: remember the position.
        Map loadedChunks = HandleChunk.LOADED_CHUNKS;
        // All three reads of `LOADED_CHUNKS` take the map's own monitor while looking up and
        // scanning the dimension's set.
        synchronized (loadedChunks) {
            Set<ChunkPos> dimension = (Set<ChunkPos>) loadedChunks.get(entry.getDimension());
            // No set for the dimension means this check holds nothing back, and the call returns
            // true.
            if (dimension != null) {
                for (ChunkPos chunk : (Set<ChunkPos>) (Set) entry.getChunkPositions()) {
                    if (!dimension.contains(chunk)) {
                        memo.bons$lootrC49Remember(LOADED, 0, 0, chunk);
                        return waits(cache, entry);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Always returns false (wait). The shadow check runs before the one-time log.
     */
    private static boolean waits(ServerChunkCache cache, TileTicker.Entry entry) {
        if (SHADOW) {
            shadow(cache, entry);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lootr_ticker_blocker_memo applies (Lootr's waiting chests repeat only the chunk test that held them back){}", SHADOW ? " - shadow verification on" : "");
        }
        return false;
    }

    /**
     * True only when the dimension has a set and that set lacks the chunk.
     */
    private static boolean loadedMiss(ResourceKey<Level> dimension, Object chunk) {
        Map loadedChunks = HandleChunk.LOADED_CHUNKS;
        synchronized (loadedChunks) {
            Set<ChunkPos> dimensionChunks = (Set<ChunkPos>) loadedChunks.get(dimension);
            return dimensionChunks != null && !dimensionChunks.contains(chunk);
        }
    }

    // Reruns both chunk tests in full and counts a mismatch when neither would hold the chest back.
    private static void shadow(ServerChunkCache cache, TileTicker.Entry entry) {
        SHADOW_CHECKS.incrementAndGet();
        // heldBack becomes true if either full test would hold the entry back.
        boolean heldBack = false;
        for (ChunkPos chunk : (Set<ChunkPos>) (Set) entry.getChunkPositions()) {
            if (!cache.m_5563_(chunk.f_45578_, chunk.f_45579_)) {
                heldBack = true;
                break;
            }
        }
        // The loaded-set check runs only when every chunk is present in the cache.
        if (!heldBack) {
            Map loadedChunks = HandleChunk.LOADED_CHUNKS;
            synchronized (loadedChunks) {
                Set<ChunkPos> dimensionChunks = (Set<ChunkPos>) loadedChunks.get(entry.getDimension());
                // An entry with no chunk positions passes `allMatch` and is not held back.
                heldBack = dimensionChunks != null && !((Set<ChunkPos>) (Set) entry.getChunkPositions()).stream().allMatch(dimensionChunks::contains);
            }
        }
        // Counted when the memo path returned wait but both full checks would let the entry pass.
        if (!heldBack) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // As in the fluid gate, only the first 20 mismatches are logged.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: lootr_ticker_blocker_memo shadow mismatch #{}: the chest at {} in {} would pass every chunk test", mismatches, entry.getPosition(), entry.getDimension());
            }
        }
    }
}
