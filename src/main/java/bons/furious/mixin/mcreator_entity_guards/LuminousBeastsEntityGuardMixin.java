/*
 * Routes each living tick event for the target's onEntityTick through the same EntityGuards.filter
 * used by the sibling mixin, so both targets get identical handling.
 */
package bons.furious.mixin.mcreator_entity_guards;

import bons.furious.patch.mcreator_entity_guards.EntityGuards;

import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "net.mcreator.luminousbeasts.init.EntityAnimationFactory", remap = false)
public abstract class LuminousBeastsEntityGuardMixin {

    /**
     * argsOnly limits the match to method parameters, and HEAD swaps the event before any line of
     * the original handler reads it.
     */
    @ModifyVariable(
            method = "onEntityTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At("HEAD"),
            argsOnly = true,
            remap = false
    )
    private static LivingEvent.LivingTickEvent bons$skipNonGeckoEntity(LivingEvent.LivingTickEvent event) {
        // The returned event is the one the original handler receives.
        return EntityGuards.filter(event);
    }

}
