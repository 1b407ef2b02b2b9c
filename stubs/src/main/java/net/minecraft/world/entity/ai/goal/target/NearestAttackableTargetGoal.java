// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    /** targetType */
    protected final Class<T> f_26048_;
    /** target */
    protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee, false);
        this.f_26048_ = targetType;
    }

    /** findTarget: searches the mob's surroundings for the nearest target (no world here: none). */
    protected void m_26073_() {
    }
}
