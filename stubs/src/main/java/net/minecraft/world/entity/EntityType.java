// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.Set;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {
    private final Set<TagKey<EntityType<?>>> tags;

    /** A type in the given tags. */
    public EntityType(Set<TagKey<EntityType<?>>> tags) {
        this.tags = tags;
    }

    /** is: whether the type is in the tag */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    /** create(Level): making entities is the game's work, so the stand-in makes none. */
    public T m_20615_(net.minecraft.world.level.Level level) {
        return null;
    }

    /** getKey: the type's id in the entity type registry */
    public static net.minecraft.resources.ResourceLocation m_20613_(EntityType<?> type) {
        return net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(type);
    }
}
