// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public abstract class LivingEntity extends Entity {
    /** activeEffects */
    private final Map<MobEffect, MobEffectInstance> f_20945_ = new HashMap<>();

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return f_20945_.values();
    }

    /** removeEffectNoUpdate */
    public MobEffectInstance m_6234_(MobEffect effect) {
        return f_20945_.remove(effect);
    }
}
