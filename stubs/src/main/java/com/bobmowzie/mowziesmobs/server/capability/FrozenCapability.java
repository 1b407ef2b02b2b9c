// Stand-in for Mowzie's Mobs' com.bobmowzie.mowziesmobs.server.capability.FrozenCapability, written from this mod's calls.
package com.bobmowzie.mowziesmobs.server.capability;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class FrozenCapability {
    public static class FrozenProvider implements ICapabilityProvider {
        /** The capability itself is not modelled here: none is given out. */
        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Always empty in this stub, unlike Mowzie's Mobs, which gives out its frozen
            // capability.
            return LazyOptional.empty();
        }
    }
}
