// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** size */
    int m_13562_();

    /** stream: the entries in registration order */
    default Stream<T> m_123024_() {
        return StreamSupport.stream(spliterator(), false);
    }

    /** register: adds the value under the id (the stand-in's registries are all mapped ones) */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
