// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MoveToBlockGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;

public abstract class MoveToBlockGoal extends Goal {
    /** mob */
    protected final PathfinderMob f_25598_;
    /** blockPos */
    protected BlockPos f_25602_ = BlockPos.f_121853_;
    /** verticalSearchStart */
    protected int f_25603_;
    /** searchRange */
    private final int f_25606_;
    /** verticalSearchRange */
    private final int f_25607_;

    /**
     * Ignores speed and sets no flags, while Minecraft's stores the speed and sets MOVE and JUMP.
     */
    public MoveToBlockGoal(PathfinderMob mob, double speed, int searchRange, int verticalSearchRange) {
        this.f_25598_ = mob;
        this.f_25606_ = searchRange;
        this.f_25607_ = verticalSearchRange;
    }

    /** isValidTarget */
    protected abstract boolean m_6465_(LevelReader level, BlockPos pos);
}
