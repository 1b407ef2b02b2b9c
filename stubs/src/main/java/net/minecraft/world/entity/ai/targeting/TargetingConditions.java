// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions, written from this mod's calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    /** forCombat */
    public static TargetingConditions m_148352_() {
        return new TargetingConditions();
    }

    /** test: the stand-in has no range, sight or team rules, so any other entity qualifies. */
    public boolean m_26885_(LivingEntity source, LivingEntity target) {
        return source != target;
    }
}
