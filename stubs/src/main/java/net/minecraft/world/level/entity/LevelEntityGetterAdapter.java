// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetterAdapter, written from this mod's calls.
package net.minecraft.world.level.entity;

import java.util.UUID;

public class LevelEntityGetterAdapter<T extends EntityAccess> implements LevelEntityGetter<T> {
    /** visibleEntities */
    private final EntityLookup<T> f_156940_;

    /**
     * Minecraft's constructor also takes the section storage; this stub takes only the lookup.
     */
    public LevelEntityGetterAdapter(EntityLookup<T> lookup) {
        this.f_156940_ = lookup;
    }

    @Override
    public T m_142694_(UUID uuid) {
        return f_156940_.m_156919_(uuid);
    }
}
