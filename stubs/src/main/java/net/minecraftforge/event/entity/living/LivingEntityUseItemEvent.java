// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingEntityUseItemEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Event;

public class LivingEntityUseItemEvent extends Event {
    /**
     * Starts at 0 here, as no constructor sets it; Forge's takes the duration with the entity and
     * item.
     */
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public static class Tick extends LivingEntityUseItemEvent {
    }
}
