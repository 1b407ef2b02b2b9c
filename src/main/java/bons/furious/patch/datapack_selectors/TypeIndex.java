/*
 * Mirrors an int-keyed entity map as one bucket per entity type, plus a bucket for entries that
 * are not an Entity. filed records which bucket each id went to, so a removal finds the entry with
 * one lookup. append and remove keep the index current only while it is clean. Once dirty, both
 * are ignored until refresh or build refills everything from the map; a refill also happens when
 * the filed count differs from the map size. Single-type scans read that type's bucket and then
 * the apart bucket, while tag scans walk every bucket whose type is in the tag.
 */
package bons.furious.patch.datapack_selectors;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * The entities of an entity lookup's by-id map, in buckets by entity type, each in insertion order.
 * Entries that are no {@link Entity} have no type to file under; they are kept apart and offered to
 * every scan. The lookup keeps the index in step through {@link #append} and {@link #remove}; any
 * change it cannot follow marks the index dirty, and the next {@link #refresh} rebuilds it from the map.
 */
public final class TypeIndex {
    /**
     * A LinkedHashMap, so tag scans visit types in the order each type was first filed. The
     * fastutil linked maps keep each bucket's entities in insertion order.
     */
    private final Map<EntityType<?>, Int2ObjectLinkedOpenHashMap<Object>> byType = new LinkedHashMap<>();
    private final Int2ObjectLinkedOpenHashMap<Object> apart = new Int2ObjectLinkedOpenHashMap<>();
    /** The bucket each indexed id is filed in; a null type for the entries kept apart. */
    private final Int2ObjectOpenHashMap<EntityType<?>> filed = new Int2ObjectOpenHashMap<>();
    /**
     * Set when a removal names an id that was never filed, or by markDirty. While it is set,
     * append and remove do nothing, and only fill clears it.
     */
    private boolean dirty;

    private TypeIndex() {
    }

    public static TypeIndex build(Int2ObjectMap<?> map) {
        TypeIndex index = new TypeIndex();
        index.fill(map);
        return index;
    }

    /** Rebuilds from the map when a change was missed or the sizes no longer agree. */
    public void refresh(Int2ObjectMap<?> map) {
        // The size check catches drift that was never reported. For example, a map of 12 entries
        // against 11 filed ids forces a full rebuild even when dirty is false.
        if (dirty || filed.size() != map.size()) fill(map);
    }

    public void append(int id, EntityAccess entity) {
        // While dirty, filing is skipped, since the next refresh refills from the map anyway.
        if (!dirty) put(id, entity);
    }

    public void remove(int id) {
        if (dirty) return;
        // An unknown id means the index and the map have drifted apart, so tracking stops until
        // the next rebuild.
        if (!filed.containsKey(id)) {
            dirty = true;
            return;
        }
        // containsKey held, so a null type here means the entry was filed apart, not that the id
        // is missing.
        EntityType<?> type = filed.remove(id);
        (type == null ? apart : byType.get(type)).remove(id);
    }

    public void markDirty() {
        dirty = true;
    }

    /** The entities of the type-first option's type, then those kept apart, through the option's test. */
    public void forEach(SelectorPrefilter.TypeFirstOption option, AbortableIterationConsumer<?> consumer) {
        // The option serves both as the bucket key, through its type, and as the test applied to
        // each entity.
        visit(option.type(), option, consumer);
    }

    public void forEachSingle(SingleTypeTest test, AbortableIterationConsumer<?> consumer) {
        visit(test.type(), test, consumer);
    }

    /**
     * The entities of every type in the scan's tag, through its inner test. False, with nothing visited, when
     * the index cannot answer: entries without a type, or an index that does not match the map.
     */
    public boolean forEachTagged(TagIndex.TagScanTest scan, AbortableIterationConsumer<?> consumer, Int2ObjectMap<?> map) {
        // Entries kept apart have no type to test against the tag, so any of them means the index
        // cannot answer; a dirty or mis-sized index cannot answer either. In all three cases the
        // caller must scan by itself.
        if (!apart.isEmpty() || dirty || filed.size() != map.size()) return false;
        for (Map.Entry<EntityType<?>, Int2ObjectLinkedOpenHashMap<Object>> bucket : byType.entrySet()) {
            // An abort from the consumer stops the walk over further types. True is still
            // returned, because the scan was answered.
            if (bucket.getKey().m_204039_(scan.tag()) && !offer(bucket.getValue(), scan.inner(), consumer)) break;
        }
        return true;
    }

    private void visit(EntityType<?> type, EntityTypeTest<?, ?> test, AbortableIterationConsumer<?> consumer) {
        Int2ObjectLinkedOpenHashMap<Object> bucket = byType.get(type);
        // The apart bucket is offered after the type's bucket, or alone when the type has no
        // bucket. It is skipped once the consumer has aborted.
        if (bucket == null || offer(bucket, test, consumer)) offer(apart, test, consumer);
    }

    /** Offers each entity that passes the test; false once the consumer aborts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean offer(Int2ObjectLinkedOpenHashMap<Object> entities, EntityTypeTest test,
                                 AbortableIterationConsumer consumer) {
        for (Object entity : entities.values()) {
            Object cast = test.m_141992_(entity);
            // A null from the test means the entity failed it, so it is passed over without
            // reaching the consumer.
            if (cast != null && consumer.m_261299_(cast) == AbortableIterationConsumer.Continuation.ABORT) return false;
        }
        return true;
    }

    private void fill(Int2ObjectMap<?> map) {
        // All three maps are emptied first, so fill can run on an index in any state.
        byType.clear();
        apart.clear();
        filed.clear();
        for (Int2ObjectMap.Entry<?> entry : map.int2ObjectEntrySet()) {
            put(entry.getIntKey(), entry.getValue());
        }
        dirty = false;
    }

    private void put(int id, Object entity) {
        // Any non-Entity value, and any Entity whose type is null, goes to the apart bucket with a
        // null type in filed.
        EntityType<?> type = entity instanceof Entity e ? e.m_6095_() : null;
        (type == null ? apart : byType.computeIfAbsent(type, t -> new Int2ObjectLinkedOpenHashMap<>())).put(id, entity);
        filed.put(id, type);
    }
}
