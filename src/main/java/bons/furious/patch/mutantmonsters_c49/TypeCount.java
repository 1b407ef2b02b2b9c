package bons.furious.patch.mutantmonsters_c49;

import bons.furious.guard.Declared;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.lang.invoke.MethodType;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * A per-type index over an entity map, kept up to date by the map's changes and rebuilt whenever its size no longer matches the map's.
 * Entities whose type is not fixed by Entity's getType are kept apart and served with every query.
 */
public final class TypeCount {
    private static final MethodType GET_TYPE = MethodType.methodType(EntityType.class);
    /** Whether a class does not inherit Entity's getType, so its instances are kept apart from the type buckets. */
    private static final ClassValue<Boolean> OWN_TYPE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> cls) {
            return !Declared.inherits(cls, Entity.class, "m_6095_", GET_TYPE);
        }
    };
    private final Reference2ObjectOpenHashMap<EntityType<?>, ReferenceOpenHashSet<Object>> byType = new Reference2ObjectOpenHashMap<>();
    /** Non-entities and entities with their own getType: served with every query. */
    private final ReferenceOpenHashSet<Object> own = new ReferenceOpenHashSet<>();
    /** The map's size the buckets match. */
    private int seen;
    /**
     * False until the first query. Changes before that are ignored, and the first query builds
     * from the map.
     */
    private boolean built;

    /** Whether the value belongs in the own set rather than in a type bucket. */
    static boolean ownType(Object o) {
        return !(o instanceof Entity) || OWN_TYPE.get(o.getClass());
    }

    /** The map replaced oldValue with newValue under a key; either may be null. */
    public void changed(Object oldValue, Object newValue) {
        if (!built) return;
        // Replacing an entry with the same object changes neither the size nor any bucket.
        if (oldValue == newValue) return;
        if (oldValue != null) {
            // seen follows the map's size through every change, so a missed change shows up as a
            // size mismatch and the next query rebuilds.
            seen--;
            if (ownType(oldValue)) own.remove(oldValue);
            else {
                // Changes only update types that already have a bucket. A new type gets its bucket
                // from the map when it is first queried.
                var set = byType.get(((Entity) oldValue).m_6095_());
                if (set != null) set.remove(oldValue);
            }
        }
        if (newValue != null) {
            seen++;
            if (ownType(newValue)) own.add(newValue);
            else {
                var set = byType.get(((Entity) newValue).m_6095_());
                if (set != null) set.add(newValue);
            }
        }
    }

    /** Rebuild the buckets from the live map, keeping a bucket for every previously seen type. */
    private void rebuild(Int2ObjectMap<?> map) {
        own.clear();
        // Buckets are emptied, not dropped, so every type queried before is refilled and stays
        // tracked.
        for (var set : byType.values()) set.clear();
        for (Object value : map.values()) {
            if (ownType(value)) own.add(value);
            else {
                var set = byType.get(((Entity) value).m_6095_());
                if (set != null) set.add(value);
            }
        }
        seen = map.size();
        built = true;
    }

    /** Every entity of the type, followed by the entities kept apart. A type without a bucket gets one built from the map. */
    public Iterable<Object> query(EntityType<?> type, Int2ObjectMap<?> map) {
        // Example: seen at 119 against a map of 120, after a missed addition, forces a full
        // rebuild before answering.
        if (!built || seen != map.size()) rebuild(map);
        var set = byType.get(type);
        if (set == null) {
            set = new ReferenceOpenHashSet<>();
            for (Object value : map.values()) {
                if (!ownType(value) && ((Entity) value).m_6095_() == type) set.add(value);
            }
            byType.put(type, set);
        }
        var typed = set;
        var others = own;
        // With nothing kept apart, the bucket itself is returned without a wrapping iterator.
        if (others.isEmpty()) return typed;
        return () -> new Iterator<Object>() {
            final Iterator<Object> typedIt = typed.iterator();
            final Iterator<Object> ownIt = others.iterator();

            @Override
            public boolean hasNext() {
                return typedIt.hasNext() || ownIt.hasNext();
            }

            @Override
            public Object next() {
                if (typedIt.hasNext()) return typedIt.next();
                if (ownIt.hasNext()) return ownIt.next();
                throw new NoSuchElementException();
            }
        };
    }

    /** The bucket's size, or -1 when the type has no bucket. */
    public int sizeOf(EntityType<?> type) {
        var set = byType.get(type);
        // -1 tells a type never queried apart from a type whose bucket is empty.
        return set == null ? -1 : set.size();
    }
}
