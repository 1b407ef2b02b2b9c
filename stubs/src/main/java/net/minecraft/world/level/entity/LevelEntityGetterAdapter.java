// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetterAdapter, written from this mod's calls.
package net.minecraft.world.level.entity;

import java.util.UUID;

public class LevelEntityGetterAdapter<T extends EntityAccess> implements LevelEntityGetter<T> {
    /** visibleEntities */
    private final EntityLookup<T> f_156940_;

    public LevelEntityGetterAdapter(EntityLookup<T> lookup) {
        this.f_156940_ = lookup;
    }

    /** get(UUID): the stand-in lookup keeps its entities by id only, so none is found by UUID. */
    @Override
    public T m_142694_(UUID uuid) {
        return null;
    }
}
