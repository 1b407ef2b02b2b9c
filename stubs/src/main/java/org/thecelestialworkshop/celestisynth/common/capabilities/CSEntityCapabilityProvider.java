// Stand-in for Celestisynth's org.thecelestialworkshop.celestisynth.common.capabilities.CSEntityCapabilityProvider, written from this mod's calls.
package org.thecelestialworkshop.celestisynth.common.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public class CSEntityCapabilityProvider {
    public static final Capability<CSEntityCapabilityProvider> CAPABILITY = new Capability<>("CSEntityCapabilityProvider.CAPABILITY");
}
