// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** getKey */
    ResourceLocation m_7981_(T value);

    /** register: the value under the id in a registry that holds values */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<V>) registry).put(id, value);
    }
}
