/*
 * Wraps the single no-argument RandomSource int call in onLivingHurt so the roll is drawn as usual
 * and then handed to AnnihilatorChance.draw.
 */
package bons.furious.mixin.legendarymonsters_c49;

import bons.furious.patch.legendarymonsters_c49.AnnihilatorChance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Passes the random roll in Legendary Monsters' `onLivingHurt` through
// AnnihilatorChance.draw.
@Mixin(targets = "net.miauczel.legendary_monsters.event.ForgeEvents", remap = false)
public abstract class AnnihilatorChanceMixin {

    /**
     * With require and allow of 1, the patch applies only if onLivingHurt contains exactly one
     * such call.
     */
    @WrapOperation(method = "onLivingHurt(Lnet/minecraftforge/event/entity/living/LivingAttackEvent;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/RandomSource;m_188502_()I", remap = false), require = 1, allow = 1, remap = false)
    private static int bons$annihilatorRoll(RandomSource random, Operation<Integer> original) {
        // The original call runs before draw, so the random source advances as in the unpatched
        // method; draw gets the source and the rolled value, and its return replaces the roll.
        return AnnihilatorChance.draw(random, original.call(random));
    }
}
