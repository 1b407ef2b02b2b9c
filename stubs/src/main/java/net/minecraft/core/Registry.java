// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** getKey */
    ResourceLocation m_7981_(T value);

    /** stream */
    default java.util.stream.Stream<T> m_123024_() {
        return java.util.stream.StreamSupport.stream(spliterator(), false);
    }
}
