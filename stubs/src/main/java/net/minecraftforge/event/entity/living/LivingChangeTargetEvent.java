// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingChangeTargetEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingChangeTargetEvent extends LivingEvent {
    /**
     * No setter here; Forge lets listeners replace the target with setNewTarget.
     */
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }
}
