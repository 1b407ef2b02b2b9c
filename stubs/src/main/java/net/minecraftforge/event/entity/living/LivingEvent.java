// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingEvent extends Event {
    private final LivingEntity livingEntity;

    public LivingEvent(LivingEntity entity) {
        this.livingEntity = entity;
    }

    public LivingEntity getEntity() {
        return livingEntity;
    }

    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(LivingEntity entity) {
            super(entity);
        }
    }

    /**
     * Takes no looking entity or multiplier here, unlike Forge's, which has modifyVisibility.
     */
    public static class LivingVisibilityEvent extends LivingEvent {
        public LivingVisibilityEvent(LivingEntity entity) {
            super(entity);
        }
    }

}
