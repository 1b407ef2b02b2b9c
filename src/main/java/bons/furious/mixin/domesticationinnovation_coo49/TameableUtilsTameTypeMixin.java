package bons.furious.mixin.domesticationinnovation_coo49;

import bons.furious.patch.domesticationinnovation_coo49.TameTypes;

import com.github.alexthe668.domesticationinnovation.server.entity.ModifedToBeTameable;
import com.github.alexthe668.domesticationinnovation.server.entity.TameableUtils;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;

@Mixin(value = TameableUtils.class, remap = false)
public abstract class TameableUtilsTameTypeMixin {

    /**
     * Wraps the first instanceof ModifedToBeTameable test in each of the three methods; require
     * and allow of 3 demand exactly three matches in total.
     */
    @WrapOperation(method = {"couldBeTamed", "getOwnerOf", "getOwnerUUIDOf"},
            constant = @Constant(classValue = ModifedToBeTameable.class, ordinal = 0),
            require = 3, allow = 3)
    private static boolean bons$tameDuckTest(Object target, Operation<Boolean> original) {
        return TameTypes.isDuck(target, original);
    }

    /**
     * In isTamed it is the fifth such test (ordinal 4) that goes through the same TameTypes.isDuck
     * check.
     */
    @WrapOperation(method = "isTamed",
            constant = @Constant(classValue = ModifedToBeTameable.class, ordinal = 4),
            require = 1, allow = 1)
    private static boolean bons$tameDuckTestIsTamed(Object target, Operation<Boolean> original) {
        return TameTypes.isDuck(target, original);
    }
}
