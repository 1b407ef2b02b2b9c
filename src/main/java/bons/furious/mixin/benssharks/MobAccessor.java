/*
 * Exposes Mob's GoalSelector field f_21346_ through a Mixin-generated getter.
 */
package bons.furious.mixin.benssharks;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Mob.class, remap = false)
public interface MobAccessor {

    /**
     * Callers cast a Mob to MobAccessor to read this field directly.
     */
    @Accessor(value = "f_21346_", remap = false)
    GoalSelector bons$sharksTargetSelector();
}
