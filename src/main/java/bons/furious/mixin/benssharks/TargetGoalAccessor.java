/*
 * Gives read access to TargetGoal's f_26136_, f_26131_ and f_26138_ fields through Mixin-generated
 * getters.
 */
package bons.furious.mixin.benssharks;

import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Callers cast any TargetGoal to this interface to reach these fields.
 */
@Mixin(value = TargetGoal.class, remap = false)
public interface TargetGoalAccessor {

    @Accessor(value = "f_26136_", remap = false)
    boolean bons$sharksMustSee();

    @Accessor(value = "f_26131_", remap = false)
    boolean bons$sharksMustReach();

    @Accessor(value = "f_26138_", remap = false)
    int bons$sharksUnseenMemory();
}
