// Stand-in for Supplementaries's net.mehvahdjukaar.supplementaries.common.capabilities.CapabilityHandler, written from this mod's calls.
package net.mehvahdjukaar.supplementaries.common.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityHandler {
    public static final Capability<Object> ANTIQUE_TEXT_CAP = new Capability<>("antique_text");
}
