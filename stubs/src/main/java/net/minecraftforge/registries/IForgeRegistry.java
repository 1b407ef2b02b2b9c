// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry, written from this mod's calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    void register(ResourceLocation key, V value);

    ResourceLocation getKey(V value);

    /** The registered values with their keys. */
    java.util.Set<java.util.Map.Entry<net.minecraft.resources.ResourceKey<V>, V>> getEntries();
}
