// Stand-in for Wither Reincarnated's com.alexander.witherreincarnated.capabilities.possessed.PossessedCapabilityProvider, written from this mod's calls.
package com.alexander.witherreincarnated.capabilities.possessed;

import net.minecraftforge.common.capabilities.Capability;

public class PossessedCapabilityProvider {
    public static final Capability<PossessedCapability> CAP = new Capability<>("PossessedCapabilityProvider.CAP");
}
