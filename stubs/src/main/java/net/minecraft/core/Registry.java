// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** getKey */
    ResourceLocation m_7981_(T value);

    /** containsKey(ResourceLocation) */
    default boolean m_7804_(ResourceLocation id) {
        return m_7745_(id) != null;
    }

    /** get(ResourceLocation): the value registered under the id, else null */
    default T m_7745_(ResourceLocation id) {
        for (T value : this) {
            if (id.equals(m_7981_(value))) return value;
        }
        return null;
    }

    /** register(registry, id, value) */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    /** getHolder(ResourceKey): the value under the key's location as a reference */
    default java.util.Optional<Holder.Reference<T>> m_203636_(net.minecraft.resources.ResourceKey<T> key) {
        T value = m_7745_(key.m_135782_());
        return value == null ? java.util.Optional.empty() : java.util.Optional.of(new Holder.Reference<>(key, value));
    }
}
