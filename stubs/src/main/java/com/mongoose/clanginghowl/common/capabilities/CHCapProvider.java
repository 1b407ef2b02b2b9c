// Stand-in for Clanging Howl's com.mongoose.clanginghowl.common.capabilities.CHCapProvider, written from this mod's calls.
package com.mongoose.clanginghowl.common.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public class CHCapProvider {
    public static final Capability<CHCapProvider> CAPABILITY = new Capability<>("CHCapProvider.CAPABILITY");
}
