/*
 * Lets SomakeConnections.level choose which Level the living-tick handler works with for the
 * ticking entity. It is given that entity and the original lookup.
 */
package bons.furious.mixin.somakespells_coo49;

import bons.furious.patch.somakespells_coo49.SomakeConnections;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.somakespells.event.ConnectionEventHandler", remap = false)
public abstract class SomakeConnectionTickMixin {
    // Only the tick's first getCommandSenderWorld() call is rerouted.
    @WrapOperation(method = "onLivingTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At(value = "INVOKE", ordinal = 0,
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_9236_()Lnet/minecraft/world/level/Level;"),
            remap = false, require = 1, allow = 1)
    private static Level bons$somakespellsCoo49TickLevel(final LivingEntity entity,
                                                         final Operation<Level> original) {
        // With require = 1 and allow = 1, applying the mixin fails unless exactly one call site
        // matches, so a changed target handler shows up at load time instead of the hook silently
        // not applying.
        return SomakeConnections.level(entity, original);
    }
}
