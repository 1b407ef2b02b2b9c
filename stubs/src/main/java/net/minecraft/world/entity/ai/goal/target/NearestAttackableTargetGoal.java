// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    /** targetType */
    protected final Class<T> f_26048_;
    /** randomInterval */
    protected final int f_26049_;
    /** targetConditions */
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee, false);
        this.f_26048_ = targetType;
        // Minecraft halves this through reducedTickDelay, to 5, and gives the conditions the
        // follow distance as their range.
        this.f_26049_ = 10;
        this.f_26051_ = TargetingConditions.m_148352_();
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /** target */
    protected LivingEntity f_26050_;

    /** findTarget: searches the mob's surroundings for the nearest target (no world here: none). */
    protected void m_26073_() {
    }
}
