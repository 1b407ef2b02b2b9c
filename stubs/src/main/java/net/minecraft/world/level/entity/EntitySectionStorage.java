// Stand-in for Minecraft's net.minecraft.world.level.entity.EntitySectionStorage, written from this mod's calls.
package net.minecraft.world.level.entity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public class EntitySectionStorage<T> {
    /** sections, by packed section position */
    private final Long2ObjectMap<EntitySection<T>> f_156852_ = new Long2ObjectOpenHashMap<>();
}
