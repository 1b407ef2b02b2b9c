// Stand-in for Minecraft's net.minecraft.world.entity.Mob, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public abstract class Mob extends LivingEntity {

    /** restrictCenter */
    private BlockPos f_21341_ = BlockPos.f_121853_;
    /** restrictRadius: -1 for none */
    private float f_21342_ = -1.0F;

    /** isWithinRestriction */
    public boolean m_21444_(BlockPos pos) {
        if (f_21342_ == -1.0F) return true;
        long dx = pos.m_123341_() - f_21341_.m_123341_(), dy = pos.m_123342_() - f_21341_.m_123342_(), dz = pos.m_123343_() - f_21341_.m_123343_();
        return dx * dx + dy * dy + dz * dz < (double) (f_21342_ * f_21342_);
    }

    /** hasRestriction */
    public boolean m_21536_() {
        return f_21342_ != -1.0F;
    }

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

    /** targetSelector */
    protected final net.minecraft.world.entity.ai.goal.GoalSelector f_21346_ = new net.minecraft.world.entity.ai.goal.GoalSelector();

    /** getRandom */
    public net.minecraft.util.RandomSource m_217043_() {
        // A fresh source seeded from the id on each call, so each call repeats the same numbers,
        // unlike the game.
        return net.minecraft.util.RandomSource.m_216335_(m_19879_());
    }
}
