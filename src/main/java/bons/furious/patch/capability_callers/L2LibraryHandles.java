package bons.furious.patch.capability_callers;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

/**
 * The kept-handle door for L2 Library's capability reads. Capabilities are registered lazily,
 * one owner per capability, the first time an entity asks for them; any other provider goes
 * straight to {@code getCapability}.
 */
public final class L2LibraryHandles {

    /**
     * There is no register call here, so KEY's own owner stays null. Owners come only from
     * registerMore, one per capability.
     */
    public static final HandleCallers KEY = new HandleCallers(
            "l2library_capability_handles", "l2libraryCapabilityHandles", true);

    private static final ConcurrentHashMap<Capability<?>, CallerCapabilityHandles.Owner> OWNERS = new ConcurrentHashMap<>();

    private L2LibraryHandles() {
    }

    public static <T> LazyOptional<T> lookup(ICapabilityProvider provider, Capability<T> capability) {
        // This path is taken when the feature is disabled, when the capability is null, or when
        // the provider is not an Entity.
        if (!KEY.enabled || capability == null || !(provider instanceof Entity entity))
            return provider.getCapability(capability);
        // A plain get serves the common hit without computeIfAbsent's locking. computeIfAbsent
        // then registers each capability at most once, even when threads race.
        var owner = OWNERS.get(capability);
        if (owner == null)
            owner = OWNERS.computeIfAbsent(capability, cap -> KEY.registerMore(cap));
        return KEY.lookup(entity, capability, owner);
    }
}
