// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingHurtEvent, written from this mod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds no amount here; Forge's also has getAmount and setAmount.
 */
public class LivingHurtEvent extends Event {
    private final DamageSource source;

    public LivingHurtEvent(DamageSource source) {
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
