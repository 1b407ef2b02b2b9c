package bons.furious.patch.patchouli_books;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.item.ItemModBook;

/**
 * {@code patchouli_book_item_prefilter}: answers which loaded book a stack belongs to.
 *
 * <p>A snapshot of {@code BookRegistry.books} is taken and rebuilt whenever the registry map,
 * its size or the epoch changes. Until every book's item stack is known, lookups walk the books
 * in order like Patchouli and fill in the stacks as they go. Once all stacks are known, they are
 * indexed by item, and empty stacks are kept in a separate list; lookups then only check the
 * books whose stack has the queried item, in registry order.
 */
public final class PatchouliBooks {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is set to {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.patchouliBookItemPrefilter", "true"));

    /** Capture-time switch: still ask the original unconditionally and compare the answer. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.patchouliBookItemPrefilter.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final int[] NO_BOOKS = new int[0];

    /** Bumped by {@link #booksChanged()}; a new value forces a fresh snapshot. */
    private static volatile int epoch;

    /** The latest snapshot; replaced as a whole, never changed in place. */
    private static volatile Snapshot snapshot;

    private static volatile boolean announced;

    /**
     * @param map the registry map the snapshot was taken from, whose {@code size()} was
     * {@code size}
     */
    private record Snapshot(Map<?, ?> map, int size, int epoch, Book[] books,
            ItemStack[] stacks, boolean complete,
            IdentityHashMap<Item, int[]> index, int[] loose) {
    }

    private PatchouliBooks() {
    }

    /** Invalidates the current snapshot. */
    public static void booksChanged() {
        epoch++;
    }

    public static Book bookFromStack(ItemStack stack, Operation<Book> original) {
        // With SHADOW on, Patchouli always answers; the comparison only runs while the patch is
        // enabled.
        if (!enabled || SHADOW) {
            Book answer = original.call(stack);
            if (SHADOW && enabled) {
                shadow(stack, answer);
            }
            return answer;
        }
        Item item = stack.m_41720_();
        // ItemModBook stacks are never answered from the snapshot.
        if (item instanceof ItemModBook) {
            return original.call(stack);
        }
        Snapshot snapshot = current(BookRegistry.INSTANCE.books);
        if (!snapshot.complete()) {
            return walk(snapshot, stack);
        }
        if (!announced) {
            announce();
        }
        return lookup(snapshot, item);
    }

    /**
     * The snapshot for the given registry map, rebuilt whenever the map, its size or the epoch
     * moved.
     */
    private static Snapshot current(Map<?, Book> books) {
        Snapshot snapshot = PatchouliBooks.snapshot;
        int size = books.size();
        int epoch = PatchouliBooks.epoch;
        // A content change that keeps the same map instance and size is only noticed through
        // booksChanged().
        if (snapshot != null && snapshot.map() == books && snapshot.size() == size && snapshot.epoch() == epoch) {
            return snapshot;
        }
        Book[] values = books.values().toArray(new Book[0]);
        Snapshot built;
        // An empty registry is complete at once, so every lookup returns null without walking.
        if (values.length == 0) {
            built = new Snapshot(books, 0, epoch, values, new ItemStack[0], true, new IdentityHashMap<>(), NO_BOOKS);
        } else {
            // Stacks are filled in lazily by the walks; the index is built once all are known.
            built = new Snapshot(books, values.length, epoch, values, new ItemStack[values.length], false, null, NO_BOOKS);
        }
        // Threads racing here may each build a snapshot; the last write wins. Snapshots are never
        // changed, so holders of an older one stay consistent.
        PatchouliBooks.snapshot = built;
        return built;
    }

    /**
     * The first book, in registry order, whose stack is of the given item.
     */
    static Book lookup(Snapshot snapshot, Item item) {
        Book[] books = snapshot.books();
        ItemStack[] stacks = snapshot.stacks();
        // Air never goes through the index or the loose list; every stack is checked in registry
        // order.
        if (item == Items.f_41852_) {
            // Air: scan every stack rather than the index.
            for (int i = 0; i < stacks.length; i++) {
                if (stacks[i].m_150930_(item)) {
                    return books[i];
                }
            }
            return null;
        }
        int[] indexed = snapshot.index().getOrDefault(item, NO_BOOKS);
        int[] loose = snapshot.loose();
        // Index entries were added with rising positions, so walking them alone keeps registry
        // order.
        if (loose.length == 0) {
            for (int i : indexed) {
                if (stacks[i].m_150930_(item)) {
                    return books[i];
                }
            }
            return null;
        }
        // Merge the indexed books and the empty-stack books by registry position.
        int bookPos = 0;
        int loosePos = 0;
        while (bookPos < indexed.length || loosePos < loose.length) {
            int next;
            // Both arrays are ascending, so the merge visits candidates in registry order and the
            // first match wins. For indexed [2, 5] and loose [0, 3], the visits are 0, 2, 3, 5.
            if (loosePos >= loose.length || (bookPos < indexed.length && indexed[bookPos] < loose[loosePos])) {
                next = indexed[bookPos++];
            } else {
                next = loose[loosePos++];
            }
            if (stacks[next].m_150930_(item)) {
                return books[next];
            }
        }
        return null;
    }

    /**
     * Walks the books in order like Patchouli, filling in missing stacks, and publishes the
     * stacks it resolved.
     */
    private static Book walk(Snapshot snapshot, ItemStack stack) {
        Book[] books = snapshot.books();
        // A copy, so the array held by a published snapshot is never written in place.
        ItemStack[] stacks = snapshot.stacks().clone();
        try {
            for (int i = 0; i < stacks.length; i++) {
                ItemStack book = stacks[i];
                if (book == null) {
                    // getBookItem is only called for stacks not yet known; once a stack is
                    // published, it is not asked again.
                    stacks[i] = book = books[i].getBookItem();
                }
                if (ItemStack.m_41656_(book, stack)) {
                    return books[i];
                }
            }
            return null;
        } finally {
            // Runs on a match, on no match and on a throw, so every stack resolved so far is kept.
            publish(snapshot, stacks);
        }
    }

    /**
     * Publishes the resolved stacks if the snapshot is still current, indexing them by item once
     * every stack is known.
     */
    private static void publish(Snapshot snapshot, ItemStack[] stacks) {
        // The registry moved on since this walk began; its stacks belong to the old snapshot and
        // are dropped.
        if (PatchouliBooks.snapshot != snapshot) {
            return;
        }
        // Some stacks are still unknown: keep the snapshot incomplete.
        for (ItemStack stack : stacks) {
            if (stack == null) {
                // The partly filled array is published, so the next walk resumes from it.
                PatchouliBooks.snapshot = new Snapshot(snapshot.map(), snapshot.size(), snapshot.epoch(), snapshot.books(), stacks, false, null, NO_BOOKS);
                return;
            }
        }
        IdentityHashMap<Item, int[]> index = new IdentityHashMap<>();
        List<Integer> loose = new ArrayList<>();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].m_41619_()) {
                // Empty stacks are kept apart and checked for every item.
                loose.add(i);
            } else {
                Item item = stacks[i].m_41720_();
                int[] previous = index.get(item);
                // Arrays are extended by one per book, keeping positions in rising order for the
                // merge in lookup.
                int[] next = previous == null ? new int[1] : Arrays.copyOf(previous, previous.length + 1);
                next[next.length - 1] = i;
                index.put(item, next);
            }
        }
        PatchouliBooks.snapshot = new Snapshot(snapshot.map(), snapshot.size(), snapshot.epoch(), snapshot.books(), stacks, true, index, loose.stream().mapToInt(Integer::intValue).toArray());
    }

    private static void shadow(ItemStack stack, Book answer) {
        Item item = stack.m_41720_();
        if (item instanceof ItemModBook) {
            return;
        }
        Snapshot snapshot = current(BookRegistry.INSTANCE.books);
        if (!snapshot.complete()) {
            ItemStack[] stacks = snapshot.stacks().clone();
            // Resolve the stacks up to the answer, as the walk would; with no answer, all of them.
            for (int i = 0; i < stacks.length; i++) {
                if (stacks[i] == null) {
                    stacks[i] = snapshot.books()[i].getBookItem();
                }
                // Stops at the book Patchouli returned, so only stacks a real walk would have
                // resolved are filled in.
                if (snapshot.books()[i] == answer) {
                    break;
                }
            }
            // While the snapshot is incomplete, shadow mode only fills in stacks; no comparison is
            // counted.
            publish(snapshot, stacks);
            return;
        }
        Book fast = lookup(snapshot, item);
        SHADOW_CHECKS.incrementAndGet();
        if (fast != answer) {
            long count = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; all of them are still counted.
            if (count <= 20) {
                LOGGER.warn("Bons and Furious: patchouli_book_item_prefilter shadow mismatch #{} for {}: Patchouli {}, prefilter {}", count, stack, answer, fast);
            }
        }
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: patchouli_book_item_prefilter applies (guide book lookups answered from an index of the loaded books' items)");
    }
}
