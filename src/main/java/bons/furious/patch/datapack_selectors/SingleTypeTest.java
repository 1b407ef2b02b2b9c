/*
 * A single-type entity test, switchable by a system property, which TypeIndex.forEachSingle uses
 * both to pick the type's bucket and to test each entity in it.
 */
package bons.furious.patch.datapack_selectors;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * A scan for the entities of exactly one type, answered from the lookup's {@link TypeIndex}
 * ({@code datapack_selector_single_type}; {@code -Dbons_and_furious.datapackSelectorSingleType=false} turns it off).
 */
public record SingleTypeTest(EntityType<?> type) implements EntityTypeTest<Entity, Entity> {
    /**
     * An unset property, or any value other than false with case ignored, keeps it on. It is
     * volatile, so a change at run time reaches all threads.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.datapackSelectorSingleType", "true"));

    @Override
    public Class<? extends Entity> m_142225_() {
        return Entity.class;
    }

    @Override
    public Entity m_141992_(Entity entity) {
        // The comparison is by identity, and a failing entity yields null rather than an
        // exception.
        return entity.m_6095_() == type ? entity : null;
    }
}
