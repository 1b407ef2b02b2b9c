/*
 * Rewrites the first Vec3 field read inside another mod's fluidCollision mixin handler on Entity,
 * so that entities RfFluidWalk.skip accepts see 1.0 instead of a zero or negative value. With
 * require and expect at 0, nothing is applied if that handler is absent.
 */
package bons.furious.mixin.revelationfix_fluid_coo49;

import bons.furious.patch.revelationfix_fluid_coo49.RfFluidWalk;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Entity.class, priority = 1500, remap = false)
public abstract class RfFluidStandScanMixin {
    @TargetHandler(
        mixin = "com.mega.revelationfix.mixin.EntityMixin",
        name = "fluidCollision")
    @ModifyExpressionValue(
        method = "@MixinSquared:Handler",
        at = @At(value = "FIELD", target = "Lnet/minecraft/world/phys/Vec3;f_82480_:D", opcode = Opcodes.GETFIELD, ordinal = 0),
        require = 0, expect = 0, allow = 1
    )
    private double bons$revelationfixFluidCoo49Skip(double fluidHeight) {
        // Example: a read of -0.25 for a skipped entity becomes 1.0, while a read of 0.4 passes
        // through untouched. skip is consulted only when the value is 0 or less.
        return fluidHeight <= 0.0D && RfFluidWalk.skip((Entity) (Object) this) ? 1.0D : fluidHeight;
    }
}
