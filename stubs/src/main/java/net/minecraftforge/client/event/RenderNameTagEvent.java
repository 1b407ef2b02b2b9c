// Stand-in for Forge's net.minecraftforge.client.event.RenderNameTagEvent, written from this mod's calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;

    public RenderNameTagEvent(Entity entity) {
        this.entity = entity;
    }

    /** The entity whose name tag is rendered. */
    public Entity getEntity() {
        return entity;
    }
}
