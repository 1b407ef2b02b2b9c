// Stand-in for Goety's com.Polarice3.Goety.common.entities.neutral.AbstractNecromancer, written from this mod's calls.
package com.Polarice3.Goety.common.entities.neutral;

import net.minecraft.world.entity.ai.goal.Goal;

public abstract class AbstractNecromancer {
    /** The necromancer's summoning spell goals. */
    public abstract class SummoningSpellGoal extends Goal {
        /** canUse: the summon conditions of the necromancer (not modelled here: none met). */
        public boolean m_8036_() {
            // Always false in this stub, unlike Goety, which checks the necromancer's summoning
            // conditions.
            return false;
        }
    }
}
