// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityTypeTest, written from this mod's calls.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** getBaseClass */
    Class<? extends B> m_142225_();
}
