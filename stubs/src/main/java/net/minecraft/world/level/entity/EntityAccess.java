// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityAccess, written from this mod's calls.
package net.minecraft.world.level.entity;

public interface EntityAccess {
    /** getId */
    int m_19879_();

    /** getUUID */
    java.util.UUID m_20148_();
}
