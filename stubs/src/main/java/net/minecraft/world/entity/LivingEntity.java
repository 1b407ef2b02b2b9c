// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    /** hasEffect: the stand-in entity carries no effects. */
    public boolean m_21023_(net.minecraft.world.effect.MobEffect effect) {
        return false;
    }
}
