// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

/**
 * Equal only to itself, while Minecraft's compares the wrapped goals.
 */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** getGoal */
    public Goal m_26015_() {
        return goal;
    }

    /** getPriority */
    public int m_26012_() {
        return priority;
    }
}
