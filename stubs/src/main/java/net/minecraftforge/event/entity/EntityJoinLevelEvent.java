// Stand-in for Forge's net.minecraftforge.event.entity.EntityJoinLevelEvent, written from this mod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class EntityJoinLevelEvent extends Event {
    private final Level level;

    public EntityJoinLevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
