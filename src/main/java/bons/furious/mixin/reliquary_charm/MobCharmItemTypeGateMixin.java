/*
 * Runs on each living tick event that reaches the mob charm handler and asks ReliquaryCharmGate
 * about the ticking entity first.
 */
package bons.furious.mixin.reliquary_charm;

import bons.furious.patch.reliquary_charm.ReliquaryCharmGate;

import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import reliquary.items.MobCharmItem;

/**
 * Cancels MobCharmItem.onLivingUpdate early for entities that the charm gate
 * reports no charm for.
 */
@Mixin(value = MobCharmItem.class, remap = false)
public abstract class MobCharmItemTypeGateMixin {
    @Inject(method = "onLivingUpdate", at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$noCharmForType(LivingEvent.LivingTickEvent event, CallbackInfo ci) {
        // When noCharm is false the handler runs unchanged; a cancel skips the whole original body
        // for this one event only.
        if (ReliquaryCharmGate.noCharm(event.getEntity())) ci.cancel();
    }
}
