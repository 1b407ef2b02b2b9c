// Stand-in for Goety's com.Polarice3.Goety.common.capabilities.misc.MiscProvider, written from this mod's calls.
package com.Polarice3.Goety.common.capabilities.misc;

import net.minecraftforge.common.capabilities.Capability;

public class MiscProvider {
    public static final Capability<MiscProvider> CAPABILITY = new Capability<>("MiscProvider.CAPABILITY");
}
