/*
 * Holds the on/off switch for answering type-first selector scans from the type index, and the
 * option record that marks such a scan. The record's test passes an entity through only when its
 * m_6095_ result is the option's type, compared by identity.
 */
package bons.furious.patch.datapack_selectors;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * The switch behind {@code datapack_selector_type_index}: selector scans for one entity type are answered
 * from the lookup's {@link TypeIndex} instead of a walk over every entity.
 *
 * <p>{@code -Dbons_and_furious.datapackSelectorTypeIndex=false} turns it off.
 */
public final class SelectorPrefilter {
    /**
     * Read from a system property at class load. An unset property, or any value other than false
     * in any letter case, leaves it on. Because it is volatile, a later change is seen by every
     * thread.
     */
    public static volatile boolean typeIndexEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.datapackSelectorTypeIndex", "true"));

    private SelectorPrefilter() {
    }

    /** A selector's type option, tested first: the entities of the type. */
    public record TypeFirstOption(EntityType<?> type) implements EntityTypeTest<Entity, Entity> {
        @Override
        public Class<? extends Entity> m_142225_() {
            return Entity.class;
        }

        @Override
        public Entity m_141992_(Entity entity) {
            return entity.m_6095_() == type ? entity : null;
        }
    }
}
