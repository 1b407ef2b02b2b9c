// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    /** canUse: searches the mob's surroundings for the nearest entity to avoid (no world here: none). */
    public boolean m_8036_() {
        return false;
    }
}
