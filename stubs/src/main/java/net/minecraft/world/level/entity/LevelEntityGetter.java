// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetter, written from this mod's calls.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface LevelEntityGetter<T extends EntityAccess> {
    /** get(UUID) */
    T m_142694_(UUID uuid);
}
