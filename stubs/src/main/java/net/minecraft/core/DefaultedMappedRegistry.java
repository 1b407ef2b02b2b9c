// Stand-in for Minecraft's net.minecraft.core.DefaultedMappedRegistry, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/**
 * Unregistered values get a null key here, not the default key.
 */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey) {
        super(null);
        this.defaultKey = new ResourceLocation(defaultKey);
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        T value = id == null ? null : super.m_7745_(id);
        return value != null ? value : super.m_7745_(defaultKey);
    }
}
