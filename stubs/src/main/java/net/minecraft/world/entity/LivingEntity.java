// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {

    /** getMobType */
    public MobType m_6336_() {
        return MobType.f_21640_;
    }
}
