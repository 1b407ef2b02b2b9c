package bons.furious.patch.capability_callers;

import com.eeeab.eeeabsmobs.sever.handler.CapabilityHandler;

/**
 * Eeeab's Mobs: handle caching for its entity capabilities.
 */
public final class EeeabHandles {
    public static final HandleCallers KEY = new HandleCallers(
            "eeeabsmobs_capability_handles", "eeeabsmobsCapabilityHandles", true).register(
            CapabilityHandler.STUN_CAPABILITY,
            CapabilityHandler.FRENZY_CAPABILITY,
            CapabilityHandler.ELECTRICITY_CAPABILITY,
            CapabilityHandler.ABILITY_CAPABILITY);

    private EeeabHandles() {}
}
