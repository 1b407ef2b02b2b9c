// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityTypeTest, written from this mod's calls.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** getBaseClass */
    Class<? extends B> m_142225_();

    /** tryCast: the entity as the tested class, or null (as EntityTypeTest.forClass answers). */
    @SuppressWarnings("unchecked")
    default T m_141992_(B entity) {
        return m_142225_().isInstance(entity) ? (T) entity : null;
    }
}
