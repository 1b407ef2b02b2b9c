// Stand-in for Spawn's com.ninni.spawn.server.gui.fly.FlyCapabilityProvider, written from this mod's calls.
package com.ninni.spawn.server.gui.fly;

import net.minecraftforge.common.capabilities.Capability;

public class FlyCapabilityProvider {
    public static final Capability<FlyCapabilityProvider> FLY_CAP = new Capability<>("FlyCapabilityProvider.FLY_CAP");
}
