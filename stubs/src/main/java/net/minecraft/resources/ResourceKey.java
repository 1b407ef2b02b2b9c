// Stand-in for Minecraft's net.minecraft.resources.ResourceKey, written from this mod's calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /** create */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Each call gives a distinct key here, where Minecraft interns equal ones.
        return new ResourceKey<>(location);
    }

    /** createRegistryKey */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) {
        return new ResourceKey<>(location);
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }
}
