// Stand-in for Minecraft's net.minecraft.core.MappedRegistry, written from this mod's calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.IdentityHashMap;

/**
 * Writes are never refused here, unlike Minecraft, whose registries throw when written to after
 * freezing.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    @Override
    public int m_13562_() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    void register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    /** Holds the value under the id (what Registry.register does). */
    <V extends T> V put(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }
}
