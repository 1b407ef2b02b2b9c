// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingHealEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingHealEvent extends Event {
    private final LivingEntity entity;
    /**
     * No getAmount here, unlike Forge, so setAmount's value is never read back.
     */
    private float amount;

    public LivingHealEvent(LivingEntity entity, float amount) {
        this.entity = entity;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
