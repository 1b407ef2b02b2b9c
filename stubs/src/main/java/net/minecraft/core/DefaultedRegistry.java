// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    /** get: the value under the id, or the default value */
    T m_7745_(ResourceLocation id);
}
