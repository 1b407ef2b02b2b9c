// Stand-in for Forge's net.minecraftforge.event.entity.EntityJoinLevelEvent, written from this mod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraft.world.level.Level;

public class EntityJoinLevelEvent extends Event {
    private final Entity entity;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, boolean loadedFromDisk) {
        this.entity = entity;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }

    private final Level level;

    public EntityJoinLevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
