// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
    }
}
