// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    /** availableGoals */
    private final Set<WrappedGoal> f_25345_ = new LinkedHashSet<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        f_25345_.add(new WrappedGoal(priority, goal));
    }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() {
        return f_25345_;
    }
}
