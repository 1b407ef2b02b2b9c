// Stand-in for Minecraft's net.minecraft.tags.TagKey, written from this mod's calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.Objects;

/**
 * Keys made through create are weakly interned, so equal keys made there share one instance.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /** create */
    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.intern(new TagKey<>(registry, location));
    }

    @Override
    public String toString() {
        return "TagKey[" + (registry == null ? null : registry.m_135782_()) + " / " + location + "]";
    }

    private static final com.google.common.collect.Interner<TagKey<?>> VALUES = com.google.common.collect.Interners.newWeakInterner();

    /** registry */
    public ResourceKey<? extends Registry<T>> f_203867_() {
        return registry;
    }

    /** location */
    public ResourceLocation f_203868_() {
        return location;
    }
}
