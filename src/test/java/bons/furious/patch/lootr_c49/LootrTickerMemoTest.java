/*
 * Tests LootrTickerMemo, which remembers on a Lootr ticker entry which chunk check held it back,
 * so later ticks repeat only that check. Each case first hands the entry to LootrTickerMemo.entry
 * and then asks ownChunk, passing Lootr's own decision. The memo fields live on the entry through
 * LootrEntryMemo, and Cache counts chunk tests so the test can see how many were made.
 */
package bons.furious.patch.lootr_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import noobanidus.mods.lootr.block.entities.TileTicker;
import noobanidus.mods.lootr.event.HandleChunk;

import org.junit.jupiter.api.Test;

class LootrTickerMemoTest {
    /** A ticker entry with the fields the entry mixin adds. */
    static final class MemoEntry extends TileTicker.Entry implements LootrEntryMemo {
        /**
         * kind, x, z and pos hold the remembered failing check; seen marks an entry that has
         * already had its first look.
         */
        int kind, x, z;
        Object pos;
        boolean seen;

        MemoEntry(ResourceKey<Level> dimension, Set<ChunkPos> chunks) {
            super(dimension, BlockPos.f_121853_, chunks);
        }

        public int bons$lootrC49Kind() { return kind; }
        public int bons$lootrC49X() { return x; }
        public int bons$lootrC49Z() { return z; }
        public Object bons$lootrC49Pos() { return pos; }
        public void bons$lootrC49Remember(int kind, int x, int z, Object pos) { this.kind = kind; this.x = x; this.z = z; this.pos = pos; }
        public boolean bons$lootrC49Seen() { return seen; }
        public void bons$lootrC49SetSeen(boolean seen) { this.seen = seen; }
    }

    /** A chunk cache holding the given chunks, counting its chunk tests. */
    static final class Cache extends ServerChunkCache {
        final Set<ChunkPos> loaded = new HashSet<>();
        int tests;

        /**
         * Counts every call and answers from loaded, so a test can assert how many chunks were
         * tested.
         */
        @Override
        public boolean m_5563_(int x, int z) {
            tests++;
            return loaded.contains(new ChunkPos(x, z));
        }
    }

    /**
     * One ticker pass: the entry is set first because ownChunk works on the current entry, and
     * Lootr's own answer is taken as true.
     */
    static boolean tick(Cache cache, MemoEntry entry) {
        LootrTickerMemo.entry(entry);
        return LootrTickerMemo.ownChunk(cache, true);
    }

    @Test
    void aWaitingChestRepeatsOnlyTheChunkTestThatHeldItBack() {
        ResourceKey<Level> dimension = ResourceKey.m_135785_(null, new ResourceLocation("lootr_test", "dim"));
        ChunkPos a = new ChunkPos(0, 0), b = new ChunkPos(1, 0);
        MemoEntry entry = new MemoEntry(dimension, new HashSet<>(List.of(a, b)));
        Cache cache = new Cache();
        cache.loaded.add(a);
        LootrTickerMemo.entry(entry);
        // A false decision from Lootr is returned as false, unchanged.
        assertFalse(LootrTickerMemo.ownChunk(cache, false), "a held-back decision stays");
        // On the first look the incoming true passes through even though chunk b is not loaded.
        assertTrue(tick(cache, entry), "the first look passes as it came");
        // From the second look on the chunks are tested; b is missing, so the result is false and
        // the failing check is remembered as HAS_CHUNK.
        assertFalse(tick(cache, entry));
        assertEquals(LootrTickerMemo.HAS_CHUNK, entry.kind);
        cache.tests = 0;
        assertFalse(tick(cache, entry));
        // With a memo in place a repeat tick makes exactly one chunk test, for the remembered
        // chunk.
        assertEquals(1, cache.tests, "only the remembered chunk is tested");
        cache.loaded.add(b);
        // Once b is loaded the remembered test passes and the memo goes back to NONE.
        assertTrue(tick(cache, entry));
        assertEquals(LootrTickerMemo.NONE, entry.kind);

        Set<ChunkPos> lootrLoaded = new HashSet<>(List.of(a));
        // LOADED_CHUNKS is Lootr's static per-dimension set, so the dimension is removed again in
        // finally.
        HandleChunk.LOADED_CHUNKS.put(dimension, lootrLoaded);
        try {
            // b is loaded in the cache but missing from Lootr's set, so the memo records kind
            // LOADED with b as its position.
            assertFalse(tick(cache, entry), "missing from Lootr's loaded chunks");
            assertEquals(LootrTickerMemo.LOADED, entry.kind);
            assertEquals(b, entry.pos);
            lootrLoaded.add(b);
            assertTrue(tick(cache, entry));
            // After b is added to Lootr's set the memo clears and the following full scans pass
            // too.
            assertTrue(tick(cache, entry), "both full scans pass");
        } finally {
            HandleChunk.LOADED_CHUNKS.remove(dimension);
        }
    }

    @Test
    void entriesWithoutTheMemoOrASwitchedOffGateKeepLootrsDecision() {
        Cache cache = new Cache();
        // A plain TileTicker.Entry has no memo fields, so ownChunk returns Lootr's true untouched.
        LootrTickerMemo.entry(new TileTicker.Entry(null, BlockPos.f_121853_, Set.of(new ChunkPos(5, 5))));
        assertTrue(LootrTickerMemo.ownChunk(cache, true));
        MemoEntry entry = new MemoEntry(null, Set.of(new ChunkPos(5, 5)));
        entry.seen = true;
        LootrTickerMemo.enabled = false;
        try {
            assertTrue(tick(cache, entry));
            // With the gate off, an already seen memo entry returns true without a single chunk
            // test.
            assertEquals(0, cache.tests);
        } finally {
            LootrTickerMemo.enabled = true;
        }
    }
}
