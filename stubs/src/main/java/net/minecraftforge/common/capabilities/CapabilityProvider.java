// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityProvider, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private boolean valid = true;
    private CapabilityDispatcher capabilities;

    /** Attaches the providers (here: the one given) to this object's dispatcher. */
    protected final void gatherCapabilities(ICapabilityProvider parent) {
        capabilities = parent == null ? null : new CapabilityDispatcher(new ICapabilityProvider[] {parent});
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return valid && capabilities != null ? capabilities.getCapability(cap, side) : LazyOptional.empty();
    }
}
