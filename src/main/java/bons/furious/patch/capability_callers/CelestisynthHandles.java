package bons.furious.patch.capability_callers;

import org.thecelestialworkshop.celestisynth.common.capabilities.CSEntityCapabilityProvider;

/**
 * Celestisynth: handle caching for its entity capability.
 */
public final class CelestisynthHandles {
    public static final HandleCallers KEY = new HandleCallers(
            "celestisynth_capability_handles", "celestisynthCapabilityHandles", true)
            .register(CSEntityCapabilityProvider.CAPABILITY);

    private CelestisynthHandles() {}
}
