/*
 * Gives read access to three fields of NearestAttackableTargetGoal through Mixin-generated
 * getters.
 */
package bons.furious.mixin.benssharks;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Callers cast a NearestAttackableTargetGoal instance to this interface.
 */
@Mixin(value = NearestAttackableTargetGoal.class, remap = false)
public interface NatgAccessor {

    /**
     * Reads the LivingEntity class stored in f_26048_.
     */
    @Accessor(value = "f_26048_", remap = false)
    Class<? extends LivingEntity> bons$sharksPreyType();

    /**
     * Reads the int in f_26049_.
     */
    @Accessor(value = "f_26049_", remap = false)
    int bons$sharksPreyInterval();

    /**
     * Reads the TargetingConditions in f_26051_.
     */
    @Accessor(value = "f_26051_", remap = false)
    TargetingConditions bons$sharksPreyConditions();
}
