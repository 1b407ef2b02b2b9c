// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack, written from this mod's calls.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final Position defaultPosition;
    private final PackSource packSource;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, Position defaultPosition,
                 PackSource packSource) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.defaultPosition = defaultPosition;
        this.packSource = packSource;
    }

    /** readMetaAndCreate: reading the pack's metadata is the game's work, so the stand-in makes the pack as given. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position position, PackSource source) {
        // This never gives null here, unlike Minecraft, which gives null when the pack's metadata
        // can't be read.
        return new Pack(id, title, required, resources, position, source);
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }
}
