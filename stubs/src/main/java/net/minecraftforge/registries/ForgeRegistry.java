// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry, written from this mod's calls.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<V, ResourceLocation> keys = new ConcurrentHashMap<>();

    @Override
    public void register(ResourceLocation key, V value) {
        keys.put(value, key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    private final List<V> ids = new ArrayList<>();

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
}
