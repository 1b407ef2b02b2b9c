// Stand-in for Minecraft's net.minecraft.world.level.entity.EntitySection, written from this mod's calls.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class EntitySection<T> {
    private final List<T> storage = new ArrayList<>();
    /** chunkStatus */
    private Visibility f_156829_;

    public EntitySection(Class<T> entityClass, Visibility chunkStatus) {
        // entityClass is ignored, and entities go in a plain list.
        this.f_156829_ = chunkStatus;
    }

    /** add */
    public void m_188346_(T entity) {
        storage.add(entity);
    }

    /** getEntities */
    public Stream<T> m_156845_() {
        return storage.stream();
    }
}
