// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry, written from this mod's calls.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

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
}
