/*
 * At the head of TheRipper.ripperLivingTick, the LivingEntity argument goes through
 * MahouTicks.ripper, and the value returned replaces the argument. The rest of the method then
 * works on that returned entity.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouTicks;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/*
 * Passes the entity of TheRipper.ripperLivingTick(LivingEntity) through
 * MahouTicks.ripper before the method body runs.
 */
@Mixin(targets = "stepsword.mahoutsukai.item.spells.secret.ripper.TheRipper", remap = false)
public abstract class MahouRipperFirstMixin {

    /**
     * argsOnly picks the single LivingEntity parameter; require=1 and allow=1 make the mixin fail
     * unless it matches exactly once.
     */
    @ModifyVariable(method = "ripperLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V",
                    at = @At("HEAD"), argsOnly = true, require = 1, allow = 1)
    private static LivingEntity bons$mahoutsukaiCoo49RipperFirst(LivingEntity living) {
        return MahouTicks.ripper(living);
    }
}
