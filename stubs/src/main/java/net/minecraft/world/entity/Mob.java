// Stand-in for Minecraft's net.minecraft.world.entity.Mob, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {

    /** targetSelector */
    protected final net.minecraft.world.entity.ai.goal.GoalSelector f_21346_ = new net.minecraft.world.entity.ai.goal.GoalSelector();
    private LivingEntity target;

    /** getRandom */
    public net.minecraft.util.RandomSource m_217043_() {
        return net.minecraft.util.RandomSource.m_216335_(m_19879_());
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }
}
