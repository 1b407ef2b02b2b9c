/*
 * Reports to ReliquaryCharmGate each time reliquary registers a mob charm definition, handing over
 * the registry's full name-to-definition map.
 */
package bons.furious.mixin.reliquary_charm;

import bons.furious.patch.reliquary_charm.ReliquaryCharmGate;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import reliquary.items.MobCharmDefinition;
import reliquary.items.MobCharmRegistry;

/**
 * Notifies the charm gate whenever a mob charm definition is registered.
 */
@Mixin(value = MobCharmRegistry.class, remap = false)
public abstract class MobCharmRegistryVersionMixin {
    @Shadow(remap = false) @Final private static Map<String, MobCharmDefinition> ENTITY_NAME_CHARM_DEFINITIONS;

    /**
     * TAIL means the new definition is already in the map when the gate hears about it.
     */
    @Inject(method = "registerMobCharmDefinition", at = @At("TAIL"), remap = false)
    private static void bons$charmDefinitionsChanged(MobCharmDefinition def, CallbackInfo ci) {
        // The whole map is passed, not just def, so the gate sees every definition registered so
        // far.
        ReliquaryCharmGate.charmsChanged(ENTITY_NAME_CHARM_DEFINITIONS);
    }
}
