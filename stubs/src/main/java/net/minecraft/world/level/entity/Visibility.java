// Stand-in for Minecraft's net.minecraft.world.level.entity.Visibility, written from this mod's calls.
package net.minecraft.world.level.entity;

public enum Visibility {
    /**
     * Only HIDDEN here; Minecraft's Visibility also has TRACKED and TICKING.
     */
    HIDDEN
}
