package bons.furious.patch.armageddon_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>armageddon_progression_id_memo</b> - Armageddon's progression gates reuse their
 * ids, tag keys and id strings.
 *
 * <p>Each wrapped call is cached by its argument; only exact {@link ResourceLocation}
 * arguments and results are kept, and each cache is bounded.
 *
 * <p>Shadow mode calls the original on every hit, compares, and returns the
 * original's answer. {@code -Dbons_and_furious.armageddonProgressionIdMemo=false}
 * restores the original.
 */
public final class ProgressionIds {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.armageddonProgressionIdMemo", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.armageddonProgressionIdMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Answers handed back from the caches. */
    public static final AtomicLong KEPT = new AtomicLong();

    /** Upper bound on the size of each cache. */
    public static final int LIMIT = 4096;

    private static final ConcurrentHashMap<String, ResourceLocation> IDS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceLocation, TagKey<?>> ITEM_TAGS = new ConcurrentHashMap<>();
    /** Keyed on the registry too, since the same location can name tags in different
     *  registries. */
    private static final ConcurrentHashMap<ResourceKey<?>, ConcurrentHashMap<ResourceLocation, TagKey<?>>> TAGS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceLocation, String> STRINGS = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    private ProgressionIds() {
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: armageddon_progression_id_memo applies (Armageddon's progression gates reuse their ids, tag keys and id strings){}",
                    SHADOW ? " (SHADOW MODE: every kept answer is compared with the original's)" : "");
        }
    }

    private static void mismatch(String detail) {
        long count = SHADOW_MISMATCHES.incrementAndGet();
        if (count <= 20) {
            LOGGER.warn("Bons and Furious: armageddon_progression_id_memo SHADOW MISMATCH {}: {}", count, detail);
        }
    }

    /** Only an exact {@link ResourceLocation} is cached; subclasses always go to the
     *  original. */
    private static boolean plain(ResourceLocation id) {
        // This is an exact class check, not instanceof; null counts as not plain.
        return id != null && id.getClass() == ResourceLocation.class;
    }

    /* ---- ResourceLocation.parse(String) ---- */

    /**
     * Wraps {@code ResourceLocation.parse(String)}. A hit is handed back without the
     * call.
     */
    public static ResourceLocation parse(String id, Operation<ResourceLocation> original) {
        // ConcurrentHashMap rejects null keys, so a null id always goes to the original.
        if (!enabled || id == null) {
            return original.call(id);
        }
        ResourceLocation held = IDS.get(id);
        if (held == null) {
            ResourceLocation value = original.call(id);
            // The size is checked before the insert, so concurrent misses can add a few entries
            // past LIMIT. Nothing is evicted: once a cache is full, misses keep calling the
            // original until clear().
            if (plain(value) && IDS.size() < LIMIT) {
                // If two threads miss at once, the first stored instance wins. Each thread still
                // returns the value its own call produced.
                IDS.putIfAbsent(id, value);
                announce();
            }
            return value;
        }
        if (SHADOW) {
            ResourceLocation naive = original.call(id);
            SHADOW_CHECKS.incrementAndGet();
            // The class check matters because a hit was only ever stored from an exact
            // ResourceLocation.
            if (!held.equals(naive) || naive.getClass() != ResourceLocation.class) {
                mismatch("parse \"" + id + "\": kept " + held + ", original " + naive);
            }
            return naive;
        }
        KEPT.incrementAndGet();
        return held;
    }

    /* ---- ItemTags.create(ResourceLocation) ---- */

    /**
     * Wraps {@code ItemTags.create(ResourceLocation)}. In shadow mode a hit must be the
     * very instance the original returns.
     */
    @SuppressWarnings("rawtypes")
    public static TagKey itemTag(ResourceLocation id, Operation<TagKey> original) {
        if (!enabled || !plain(id)) {
            return original.call(id);
        }
        TagKey held = ITEM_TAGS.get(id);
        if (held == null) {
            TagKey value = original.call(id);
            // Null results are never stored, since a null get is read as a miss.
            if (value != null && ITEM_TAGS.size() < LIMIT) {
                ITEM_TAGS.putIfAbsent(id, value);
                announce();
            }
            return value;
        }
        if (SHADOW) {
            TagKey naive = original.call(id);
            SHADOW_CHECKS.incrementAndGet();
            // This compares identity, not equals: the kept key must be the same instance the
            // original hands out.
            if (naive != held) {
                mismatch("ItemTags.create " + id + ": kept " + held + " (" + System.identityHashCode(held)
                        + "), original " + naive + " (" + System.identityHashCode(naive) + ")");
            }
            return naive;
        }
        KEPT.incrementAndGet();
        return held;
    }

    /* ---- TagKey.create(ResourceKey, ResourceLocation) ---- */

    /**
     * Wraps {@code TagKey.create(ResourceKey, ResourceLocation)}, cached per registry
     * key; at most 64 registries are tracked.
     */
    @SuppressWarnings("rawtypes")
    public static TagKey tag(ResourceKey registry, ResourceLocation id, Operation<TagKey> original) {
        if (!enabled || registry == null || !plain(id)) {
            return original.call(registry, id);
        }
        ConcurrentHashMap<ResourceLocation, TagKey<?>> registryTags = TAGS.get(registry);
        // A registry with no slot yet is a miss like any other.
        TagKey held = registryTags == null ? null : registryTags.get(id);
        if (held == null) {
            TagKey value = original.call(registry, id);
            // Once 64 registries hold slots, no slot takes new entries, including the slots of
            // registries already tracked.
            if (value != null && TAGS.size() < 64) {
                // computeIfAbsent makes the slot once even when threads race.
                ConcurrentHashMap<ResourceLocation, TagKey<?>> slot = TAGS.computeIfAbsent(registry, k -> new ConcurrentHashMap<>());
                if (slot.size() < LIMIT) {
                    slot.putIfAbsent(id, value);
                    announce();
                }
            }
            return value;
        }
        if (SHADOW) {
            TagKey naive = original.call(registry, id);
            SHADOW_CHECKS.incrementAndGet();
            if (naive != held) {
                mismatch("TagKey.create " + registry + " " + id + ": kept " + held + ", original " + naive);
            }
            return naive;
        }
        KEPT.incrementAndGet();
        return held;
    }

    /* ---- ResourceLocation.toString() ---- */

    /**
     * Wraps {@code ResourceLocation.toString()}.
     */
    public static String idString(ResourceLocation id, Operation<String> original) {
        if (!enabled || !plain(id)) {
            return original.call(id);
        }
        String held = STRINGS.get(id);
        if (held == null) {
            String value = original.call(id);
            if (value != null && STRINGS.size() < LIMIT) {
                STRINGS.putIfAbsent(id, value);
                announce();
            }
            return value;
        }
        if (SHADOW) {
            String naive = original.call(id);
            SHADOW_CHECKS.incrementAndGet();
            if (!held.equals(naive)) {
                mismatch("toString " + id + ": kept \"" + held + "\", original \"" + naive + "\"");
            }
            return naive;
        }
        KEPT.incrementAndGet();
        return held;
    }

    /** {@code [ids, itemTags, tags, strings]} sizes. */
    public static int[] sizes() {
        int tagged = 0;
        for (ConcurrentHashMap<ResourceLocation, TagKey<?>> slot : TAGS.values()) {
            tagged += slot.size();
        }
        return new int[] {IDS.size(), ITEM_TAGS.size(), tagged, STRINGS.size()};
    }

    /**
     * Only the caches are emptied; the counters keep their values.
     */
    public static void clear() {
        IDS.clear();
        ITEM_TAGS.clear();
        TAGS.clear();
        STRINGS.clear();
    }
}
