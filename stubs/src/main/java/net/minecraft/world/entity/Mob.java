// Stand-in for Minecraft's net.minecraft.world.entity.Mob, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {

    /** target */
    private LivingEntity f_21362_;

    /** getTarget */
    public LivingEntity m_5448_() {
        return f_21362_;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        f_21362_ = target;
    }
}
