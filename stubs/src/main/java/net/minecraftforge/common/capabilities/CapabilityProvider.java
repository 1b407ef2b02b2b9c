// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityProvider, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public abstract class CapabilityProvider<B extends ICapabilityProvider> implements ICapabilityProvider {
    /** Whether the capabilities are valid (not invalidated). */
    private boolean valid = true;
    /** The attached capabilities. */
    private CapabilityDispatcher capabilities;

    /** The attached capabilities' answer while valid. */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return valid && capabilities != null ? capabilities.getCapability(cap, side) : LazyOptional.empty();
    }

    /** Attaches the providers (here: the one given) to this object's dispatcher. */
    protected final void gatherCapabilities(ICapabilityProvider parent) {
        // Fires no attach event, unlike Forge, so only the parent's capabilities are ever
        // answered.
        capabilities = parent == null ? null : new CapabilityDispatcher(new ICapabilityProvider[] {parent});
    }

    /** The attached capabilities, null when none are attached. */
    protected final CapabilityDispatcher getCapabilities() {
        return capabilities;
    }
}
