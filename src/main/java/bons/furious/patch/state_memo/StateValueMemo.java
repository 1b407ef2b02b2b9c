package bons.furious.patch.state_memo;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A linear-probe cache for block state property values, keyed by state
 * <em>identity</em>.
 *
 * <p>Every entry carries the state it answers for, so a probe can never
 * return another state's value. When the probe window is full, the whole
 * table is replaced by a fresh one.
 */
public final class StateValueMemo {

    /** Power of two: the index is a mask of the identity hash. */
    public static final int SLOTS = 1024;

    /** Linear probes before a lookup gives up. */
    public static final int PROBES = 8;

    /**
     * Never modified in place once replaced. Readers copy the reference first, so one lookup
     * always sees a single table.
     */
    private static Entry[] table = new Entry[SLOTS];

    private StateValueMemo() {}

    private record Entry(BlockState state, Comparable<?> value) {}

    /** The memoized value for {@code state}, or {@code null} when not cached. */
    public static Comparable<?> find(BlockState state) {
        Entry[] table = StateValueMemo.table;
        // The mask folds the hash into the table; for example, 5000 & 1023 = 904, and slots 904 to
        // 911 are probed, wrapping past 1023 to 0.
        int start = System.identityHashCode(state);
        for (int i = 0; i < PROBES; i++) {
            Entry e = table[(start + i) & (SLOTS - 1)];
            // Entries are only ever added to the first free slot and never removed, so an empty
            // slot ends the search.
            if (e == null) return null;
            if (e.state == state) return e.value;
        }
        return null;
    }

    /**
     * Reads the value from {@code state}, stores it in the first free slot of
     * the probe window and returns it.
     */
    public static Comparable<?> ask(BlockState state, Property<?> property) {
        // The value is read before touching the table, so the caller gets it even when the table
        // is reset.
        Comparable<?> value = state.m_61143_(property);
        Entry entry = new Entry(state, value);
        Entry[] table = StateValueMemo.table;
        int start = System.identityHashCode(state);
        for (int i = 0; i < PROBES; i++) {
            int slot = (start + i) & (SLOTS - 1);
            if (table[slot] == null) {
                table[slot] = entry;
                return value;
            }
        }
        // Probe window full: start over with a fresh table holding only this entry.
        Entry[] fresh = new Entry[SLOTS];
        // Placed in the window's first slot so the next find hits on the first probe.
        fresh[start & (SLOTS - 1)] = entry;
        StateValueMemo.table = fresh;
        return value;
    }
}
