/*
 * Holds the switch for answering tag scans from the type index and the record such a scan carries:
 * the tag to match and the inner test to apply after it. The record's own test and
 * TypeIndex.forEachTagged filter in the same order, tag first and inner test second, so either
 * route keeps the same entities.
 */
package bons.furious.patch.datapack_selectors;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * The switch behind {@code datapack_selector_tag_index}: scans for the entities of a type tag are answered
 * from the lookup's {@link TypeIndex}, one type bucket per type in the tag.
 *
 * <p>{@code -Dbons_and_furious.datapackSelectorTagIndex=false} turns it off; the scan then runs its inner test.
 */
public final class TagIndex {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.datapackSelectorTagIndex", "true"));

    private TagIndex() {
    }

    /** A scan for the entities whose type is in the tag and that pass the inner test. */
    public record TagScanTest(EntityTypeTest<?, ?> inner, TagKey<EntityType<?>> tag) implements EntityTypeTest<Object, Object> {
        @Override
        @SuppressWarnings("unchecked")
        public Class<?> m_142225_() {
            // Reports the inner test's base class, so callers see the same class they would for
            // the inner test alone.
            return inner.m_142225_();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object m_141992_(Object entity) {
            // Non-entities and entities with a null type are rejected before the tag is checked.
            // Only then does the inner test run, and its result, possibly null, is returned
            // unchanged.
            return entity instanceof Entity e && e.m_6095_() != null && e.m_6095_().m_204039_(tag)
                    ? ((EntityTypeTest) inner).m_141992_(entity) : null;
        }
    }
}
