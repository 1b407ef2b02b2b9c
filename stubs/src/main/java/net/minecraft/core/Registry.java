// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** getKey */
    ResourceLocation m_7981_(T value);

    /** get: the value of the id, null when it has none */
    default T m_7745_(ResourceLocation id) {
        for (T value : this) if (id.equals(m_7981_(value))) return value;
        return null;
    }

    /** getTag: the stand-in registries bind no tags. */
    default java.util.Optional<HolderSet.Named<T>> m_203431_(net.minecraft.tags.TagKey<T> tag) {
        return java.util.Optional.empty();
    }
}
