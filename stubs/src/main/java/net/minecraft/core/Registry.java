// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface Registry<T> extends Iterable<T> {
    /** getKey */
    ResourceLocation m_7981_(T value);

    /** get: the value of the id, null when it has none */
    default T m_7745_(ResourceLocation id) {
        for (T value : this) if (id.equals(m_7981_(value))) return value;
        return null;
    }

    /** size */
    default int m_13562_() {
        int size = 0;
        for (T ignored : this) size++;
        return size;
    }

    /** stream: the entries in registration order */
    default Stream<T> m_123024_() {
        return StreamSupport.stream(spliterator(), false);
    }

    /** register: adds the value under the id (the stand-in's registries are all mapped ones) */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    /** getTag: the stand-in registries bind no tags. */
    default java.util.Optional<HolderSet.Named<T>> m_203431_(net.minecraft.tags.TagKey<T> tag) {
        // Always empty here; the game returns the named set of any bound tag.
        return java.util.Optional.empty();
    }

    /** containsKey(ResourceLocation) */
    default boolean m_7804_(ResourceLocation id) {
        return m_7745_(id) != null;
    }

    /** getHolder(ResourceKey): the value under the key's location as a reference */
    default java.util.Optional<Holder.Reference<T>> m_203636_(net.minecraft.resources.ResourceKey<T> key) {
        T value = m_7745_(key.m_135782_());
        // A new reference is built on each call; the game returns the one reference it keeps per
        // entry.
        return value == null ? java.util.Optional.empty() : java.util.Optional.of(new Holder.Reference<>(key, value));
    }
}
