// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    /** mob */
    protected final PathfinderMob f_25015_;
    /** avoidClass */
    protected final Class<T> f_25020_;
    /** toAvoid */
    protected T f_25016_;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.f_25015_ = mob;
        this.f_25020_ = avoidClass;
    }

    /** canUse: searches the mob's surroundings for the nearest entity to avoid (no world here: none). */
    @Override
    public boolean m_8036_() {
        return f_25016_ != null;
    }
}
