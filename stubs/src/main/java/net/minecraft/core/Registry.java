// Stand-in for Minecraft's net.minecraft.core.Registry, written from this mod's calls.
package net.minecraft.core;

public interface Registry<T> {

    /** get: the value of the id, null when it has none */
    T m_7745_(net.minecraft.resources.ResourceLocation id);

    /** getKey: the id of the value, null when it has none */
    net.minecraft.resources.ResourceLocation m_7981_(T value);
}
