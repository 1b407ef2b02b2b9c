// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;
    /** mustSee */
    protected final boolean f_26136_;
    /** mustReach */
    private final boolean f_26131_;
    /** unseenMemoryTicks */
    protected int f_26138_ = 60;

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        this.f_26136_ = mustSee;
        this.f_26131_ = mustReach;
    }

    /** getFollowDistance: the stand-in's mobs follow 16 blocks. */
    protected double m_7623_() {
        // Minecraft reads the mob's follow-range attribute instead.
        return 16.0;
    }

    /** setUnseenMemoryTicks */
    public TargetGoal m_26146_(int ticks) {
        this.f_26138_ = ticks;
        return this;
    }
}
