// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry, written from this mod's calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Entries in registration order; each value's id is the order it was first registered in. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final List<V> ids = new ArrayList<>();

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        V before = entries.put(key, value);
        if (before != null) ids.set(ids.indexOf(before), value);
        else ids.add(value);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public Set<ResourceLocation> getKeys() {
        return entries.keySet();
    }

    /** The value's id, -1 when it is not registered. */
    public int getID(V value) {
        return ids.indexOf(value);
    }

    @Override
    public Iterator<V> iterator() {
        return entries.values().iterator();
    }

    @Override
    public synchronized Set<Map.Entry<net.minecraft.resources.ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<net.minecraft.resources.ResourceKey<V>, V>> out = new java.util.LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) {
            // The registry part of each key is null here, while Forge's keys name this registry.
            out.add(Map.entry(net.minecraft.resources.ResourceKey.m_135785_(null, e.getKey()), e.getValue()));
        }
        return out;
    }
}
