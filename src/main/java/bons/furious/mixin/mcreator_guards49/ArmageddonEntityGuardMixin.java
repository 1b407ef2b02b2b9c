/*
 * Substitutes the event seen by the target handler with the result of the ARMAGEDDON guard, which
 * is one of several guards the mixins in this package share.
 */
package bons.furious.mixin.mcreator_guards49;

import bons.furious.patch.mcreator_guards49.AnimationGuards;

import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Runs the tick event of
 * {@code net.mcreator.armageddonmod.init.EntityAnimationFactory.onEntityTick}
 * through the Armageddon guard before the method body sees it.
 */
@Mixin(targets = "net.mcreator.armageddonmod.init.EntityAnimationFactory", remap = false)
public abstract class ArmageddonEntityGuardMixin {

    /**
     * The descriptor names the exact overload; with remap = false it is matched as written, and
     * argsOnly plus HEAD rewrites the parameter before use.
     */
    @ModifyVariable(
            method = "onEntityTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At("HEAD"),
            argsOnly = true,
            remap = false
    )
    private static LivingEvent.LivingTickEvent bons$skipNonGeckoEntity(LivingEvent.LivingTickEvent event) {
        // Whatever filter returns becomes the event the original handler reads.
        return AnimationGuards.ARMAGEDDON.filter(event);
    }

}
