// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityDispatcher, written from this mod's calls.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public class CapabilityDispatcher implements ICapabilityProvider {
    private final ICapabilityProvider[] caps;

    /**
     * Built from a provider array, unlike Forge's, which takes a map of named providers.
     */
    public CapabilityDispatcher(ICapabilityProvider[] caps) {
        this.caps = caps;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider provider : caps) {
            LazyOptional<T> answer = provider.getCapability(cap, side);
            if (answer.isPresent()) return answer;
        }
        return LazyOptional.empty();
    }
}
