package bons.furious.patch.terrablender_area_memo;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * A per-thread, direct-mapped memo of TerraBlender region lookups, keyed by an
 * area id and a two-dimensional coordinate.
 *
 * <p>Only thread-local state is kept, so a value is always one the same thread
 * stored for the same area and coordinate.
 */
public final class AreaMemo {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Off switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.areaThreadMemo", "true"));

    /** Power of two. 4096 entries is 64 KiB per thread. */
    private static final int SLOTS = 4096;

    private static final int MASK = SLOTS - 1;

    private static final AtomicInteger IDS = new AtomicInteger();

    private static final ThreadLocal<Table> TABLES = ThreadLocal.withInitial(Table::new);

    private static volatile boolean announced;

    private AreaMemo() {}

    /**
     * One per thread. An entry answers only when both its area and its key
     * match, so a slot overwritten by another entry misses instead of answering
     * wrongly.
     */
    static final class Table {
        final int[] area = new int[SLOTS];
        final long[] key = new long[SLOTS];
        final int[] value = new int[SLOTS];
    }

    /**
     * Hands out a new area id. Zero is skipped, since it is what an empty slot
     * holds.
     */
    public static int newId() {
        int id = IDS.incrementAndGet();
        // Reached only when the counter wraps after 2^32 ids; zero is skipped so an unused slot,
        // whose area is 0, never matches an area id from here.
        if (id == 0) {
            id = IDS.incrementAndGet();
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: terrablender_area_thread_memo applies (TerraBlender region lookups answered per thread without the area lock)");
        }
        return id;
    }

    private static int slot(int area, long key) {
        // Mixes the area in so equal coordinates of different areas tend to land in different
        // slots.
        long h = (key ^ area * -7046029254386353131L) * -4658895280553007687L;
        // The high bits are folded down because MASK keeps only the low 12 bits of the product.
        return ((int) (h ^ h >>> 31)) & MASK;
    }

    /** {@code Long.MIN_VALUE} is the miss; a stored int value can never equal it. */
    public static long lookup(int area, int x, int z) {
        // x fills the high 32 bits and z the low 32; z is masked so a negative z does not
        // sign-extend over x, e.g. x=1, z=-1 gives 0x00000001_FFFFFFFF.
        long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
        Table table = TABLES.get();
        int slot = slot(area, key);
        return table.area[slot] == area && table.key[slot] == key ? table.value[slot] : Long.MIN_VALUE;
    }

    /** Stores a value for this area and coordinate, replacing whatever held the slot. */
    public static void keep(int area, int x, int z, int value) {
        long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
        Table table = TABLES.get();
        int slot = slot(area, key);
        table.area[slot] = area;
        table.key[slot] = key;
        table.value[slot] = value;
    }
}
