// Stand-in for Minecraft's net.minecraft.world.entity.Mob, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {

    private LivingEntity target;

    /** getTarget */
    public LivingEntity m_5448_() {
        return target;
    }
}
