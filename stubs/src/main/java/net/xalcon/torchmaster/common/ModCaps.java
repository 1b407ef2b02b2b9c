// Stand-in for Torchmaster's net.xalcon.torchmaster.common.ModCaps, written from this mod's calls.
package net.xalcon.torchmaster.common;

import net.minecraftforge.common.capabilities.Capability;
import net.xalcon.torchmaster.common.logic.entityblocking.ITEBLightRegistry;

public class ModCaps {
    /** The level's registry of entity blocking lights. */
    public static final Capability<ITEBLightRegistry> TEB_REGISTRY = new Capability<>("torchmaster:teb_registry");
}
