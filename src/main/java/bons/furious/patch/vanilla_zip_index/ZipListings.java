package bons.furious.patch.vanilla_zip_index;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.PackType;

import org.slf4j.Logger;

/**
 * Lists a folder of a zipped pack from a per-pack index instead of walking every entry of the
 * zip. The index groups file entries by their name up to and including the third {@code /}
 * ({@code type/namespace/folder/}), is built once per ZipFile and serves every later listing.
 *
 * <p>Whatever cannot be answered from the index is left to vanilla's enumeration: a disabled
 * switch, missing arguments, a neighbour mixin that makes this switch stand down, a zip that
 * could not be indexed or repeats an entry name, or a prefix with fewer than three folders.
 */
public final class ZipListings {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code -Dbons_and_furious.zipPackListingIndex=false} leaves every listing to vanilla. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.zipPackListingIndex", "true"));

    /**
     * {@code -Dbons_and_furious.zipPackListingIndex.shadow=true}: serve vanilla's listing as
     * before, but also build the index and compare the two; mismatches are counted in
     * {@link #SHADOW_MISMATCHES} and the first 20 are logged.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.zipPackListingIndex.shadow");

    /** Listings cross-checked while {@link #SHADOW}. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Listings where vanilla's walk and the index disagreed while {@link #SHADOW}. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Indexes stored on a holder, including those kept as vanilla for duplicate names.
     */
    public static final LongAdder BUILDS = new LongAdder();
    /** Listings answered from the index. */
    public static final LongAdder INDEXED = new LongAdder();
    /** Fallbacks: the pack could not be indexed. */
    public static final LongAdder BUILD_FAILURES = new LongAdder();
    /** Packs kept in vanilla's hands, because the zip repeats an entry name. */
    public static final LongAdder DUPLICATE_ZIPS = new LongAdder();

    /**
     * Served when no file of the zip falls in the requested bucket.
     */
    private static final Enumeration<ZipEntry> NONE = Collections.emptyEnumeration();

    /** {@code -1} unknown yet, {@code 0} applies, {@code 1} stands down - see {@link ZipListings#standsDown()}. */
    private static volatile int standDown = -1;
    private static volatile boolean announced;

    private ZipListings() {}

    /** The index each zipped pack carries. */
    public interface Holder {
        Index bons$zipIndex();
        void bons$zipIndex(Index index);
        /**
         * build synchronizes on this, so it must be one object per holder, the same on every call.
         */
        Object bons$zipIndexLock();
    }

    /**
     * The per-folder listings of one pack's archive. {@code buckets} is {@code null} when the
     * zip repeats an entry name; vanilla then keeps walking it (and the archive goes into
     * {@link #DUPLICATE_ZIPS}).
     */
    public static final class Index {
        final ZipFile zip;
        final Map<String, ZipEntry[]> buckets;
        /**
         * Every entry walked, directories and entries outside any bucket included.
         */
        final int entries;

        Index(ZipFile zip, Map<String, ZipEntry[]> buckets, int entries) {
            this.zip = zip;
            this.buckets = buckets;
            this.entries = entries;
        }

        public int entries() {
            return entries;
        }

        public int buckets() {
            // Also 0 for a zip that repeats an entry name.
            return buckets == null ? 0 : buckets.size();
        }
    }

    /** An index bucket as an enumeration. */
    static final class Bucket implements Enumeration<ZipEntry> {
        private final ZipEntry[] entries;
        private int next;

        Bucket(ZipEntry[] entries) {
            this.entries = entries;
        }

        @Override
        public boolean hasMoreElements() {
            // Each listing gets its own cursor. The array itself is not written after build.
            return next < entries.length;
        }

        @Override
        public ZipEntry nextElement() {
            if (next >= entries.length) throw new NoSuchElementException();
            return entries[next++];
        }
    }

    /**
     * Wraps the zip's {@code entries()} call of a listing: answers from the index when it can,
     * otherwise returns vanilla's enumeration from {@code op}.
     */
    public static Enumeration<? extends ZipEntry> entries(
        Holder holder, ZipFile zipFile, PackType type, String namespace, String path, Operation<Enumeration<? extends ZipEntry>> op
    ) {
        // Called on every path, so every fallback below can return it unchanged.
        var vanilla = op.call(zipFile);
        // The cheap checks run first; standsDown asks Mixin on its first call.
        if (!enabled || type == null || namespace == null || path == null || standsDown()) return vanilla;
        Index index = holder.bons$zipIndex();
        // Compared by identity: a reopened ZipFile for the same pack gets a fresh index.
        if (index == null || index.zip != zipFile) {
            // no index yet, or one for a different ZipFile instance
            index = build(holder, zipFile);
            if (index == null) return vanilla;
        }
        // A duplicate-name index is kept on the holder, so the zip is not rescanned on later
        // listings.
        if (index.buckets == null) return vanilla;
        String prefix = type.m_10305_() + "/" + namespace + "/" + path + "/";
        String bucket = key(prefix);
        if (bucket == null) return vanilla;
        // When path has more than one folder, the bucket also holds files from sibling folders.
        // shadow filters by prefix before it compares.
        ZipEntry[] entries = index.buckets.get(bucket);
        if (SHADOW) {
            shadow(zipFile, prefix, entries);
            return vanilla;
        }
        // logged once, on the first listing served from an index
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (zipped resource and data packs list a folder from a per-folder index of the zip instead of walking every entry)", "vanilla_zip_pack_listing_index");
        }
        INDEXED.increment();
        // null means no file in the zip has this key.
        return entries == null ? NONE : new Bucket(entries);
    }

    /**
     * The bucket of a name or prefix: everything up to and including its third {@code /};
     * {@code null} when it has fewer than three.
     */
    static String key(String prefix) {
        // For "a/b/c/d/e.json" the key is "a/b/c/". For "a/b" it is null.
        int a = prefix.indexOf('/');
        if (a < 0) return null;
        int b = prefix.indexOf('/', a + 1);
        if (b < 0) return null;
        int c = prefix.indexOf('/', b + 1);
        if (c < 0) return null;
        // Skips the copy when the prefix already ends at its third slash.
        return c == prefix.length() - 1 ? prefix : prefix.substring(0, c + 1);
    }

    /**
     * Reads the entry list once and buckets the file entries by {@link #key}. Returns
     * {@code null} when the zip cannot be read.
     */
    static Index build(Holder holder, ZipFile zipFile) {
        // Checked again under the lock, since another thread may have built the index while this
        // one waited.
        synchronized (holder.bons$zipIndexLock()) {
            Index existing = holder.bons$zipIndex();
            if (existing != null && existing.zip == zipFile) return existing;
            try {
                Map<String, List<ZipEntry>> buckets = new HashMap<>();
                Set<String> names = new HashSet<>();
                boolean duplicate = false;
                int entries = 0;
                for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    entries++;
                    if (entry.isDirectory()) continue; // directories are not listed
                    // Any repeated file name discards every bucket of this zip, not just the
                    // repeated one.
                    if (!names.add(entry.getName())) duplicate = true;
                    String key = key(entry.getName());
                    // Files with fewer than three slashes are counted but put in no bucket, for
                    // example a top-level file.
                    if (key != null) buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(entry);
                }
                Map<String, ZipEntry[]> buckets0 = null;
                if (duplicate) {
                    DUPLICATE_ZIPS.increment();
                    LOGGER.debug("Bons and Furious: {}: {} has entries that share a name; its listings walk the zip as vanilla does", "vanilla_zip_pack_listing_index", zipFile.getName());
                } else {
                    // At twice the bucket count, the load stays near 0.5, below the default 0.75,
                    // so the map never resizes.
                    buckets0 = new HashMap<>(Math.max(16, buckets.size() * 2));
                    // The arrays keep the zip's enumeration order, which shadow compares with an
                    // order-sensitive equals.
                    for (var bucket : buckets.entrySet()) buckets0.put(bucket.getKey(), bucket.getValue().toArray(new ZipEntry[0]));
                }
                Index index = new Index(zipFile, buckets0, entries);
                holder.bons$zipIndex(index);
                BUILDS.increment();
                return index;
            } catch (RuntimeException e) {
                BUILD_FAILURES.increment();
                LOGGER.warn("Bons and Furious: {} could not index {} ({}); this listing walks the zip as vanilla does", "vanilla_zip_pack_listing_index", zipFile.getName(), e.toString());
                return null;
            }
        }
    }

    /** Vanilla's walk next to the index's answer: counts the disagreements and logs the first 20. */
    static void shadow(ZipFile zipFile, String prefix, ZipEntry[] bucket) {
        List<String> vanilla = new ArrayList<>();
        List<String> indexed = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory() && entry.getName().startsWith(prefix)) vanilla.add(entry.getName());
        }
        if (bucket != null) {
            for (ZipEntry entry : bucket) {
                if (!entry.isDirectory() && entry.getName().startsWith(prefix)) indexed.add(entry.getName());
            }
        }
        SHADOW_CHECKS.incrementAndGet();
        // List.equals compares order as well as contents.
        if (!vanilla.equals(indexed)) {
            long mismatch = SHADOW_MISMATCHES.incrementAndGet();
            // Later mismatches are still counted, just not logged.
            if (mismatch <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{} in {} for {}: vanilla keeps {} entries, the index {}", "vanilla_zip_pack_listing_index", mismatch, zipFile.getName(), prefix, vanilla.size(), indexed.size());
            }
        }
    }

    /**
     * Asks {@link Neighbours#whyNot()} on the first call and remembers the answer; a reason to
     * stand down is logged once.
     */
    static boolean standsDown() {
        int s = standDown;
        if (s < 0) {
            String reason = Neighbours.whyNot();
            // A null reason, including when Mixin could not answer, records 0 and the switch
            // applies.
            standDown = s = reason == null ? 0 : 1;
            if (reason != null) LOGGER.info("Bons and Furious: {} steps aside: {}; FilePackResources.listResources is left as it is", "vanilla_zip_pack_listing_index", reason);
        }
        return s == 1;
    }
}
