// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityLookup, written from this mod's calls.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

public class EntityLookup<T extends EntityAccess> {
    /** byId */
    private final Int2ObjectMap<T> f_156807_ = new Int2ObjectLinkedOpenHashMap<>();

    /** add */
    public void m_156814_(T entity) {
        f_156807_.put(entity.m_19879_(), entity);
    }

    /** remove */
    public void m_156822_(T entity) {
        f_156807_.remove(entity.m_19879_());
    }

    /** getEntity(UUID): the entity with the UUID, or null. */
    public T m_156919_(java.util.UUID uuid) {
        // This scans the id map in insertion order, whereas Minecraft looks the UUID up in a
        // separate map.
        for (T entity : f_156807_.values()) {
            if (uuid.equals(entity.m_20148_())) return entity;
        }
        return null;
    }
}
