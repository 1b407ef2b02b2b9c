// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager, written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

/** A manager with no packs: nothing is found or listed, unless a kind of manager says otherwise. */
public interface ResourceManager {
    /** getResource */
    default Optional<Resource> m_213713_(ResourceLocation location) {
        return Optional.empty();
    }

    /** listResources */
    default Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        return Map.of();
    }

    /** listPacks */
    default Stream<PackResources> m_7536_() {
        return Stream.empty();
    }
}
