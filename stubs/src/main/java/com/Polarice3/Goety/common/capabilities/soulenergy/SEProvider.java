// Stand-in for Goety's com.Polarice3.Goety.common.capabilities.soulenergy.SEProvider, written from this mod's calls.
package com.Polarice3.Goety.common.capabilities.soulenergy;

import net.minecraftforge.common.capabilities.Capability;

public class SEProvider {
    public static final Capability<SEProvider> CAPABILITY = new Capability<>("SEProvider.CAPABILITY");
}
