// Stand-in for Goety's com.Polarice3.Goety.common.capabilities.lichdom.LichProvider, written from this mod's calls.
package com.Polarice3.Goety.common.capabilities.lichdom;

import net.minecraftforge.common.capabilities.Capability;

public class LichProvider {
    public static final Capability<LichProvider> CAPABILITY = new Capability<>("LichProvider.CAPABILITY");
}
