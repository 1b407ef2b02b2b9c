// Stand-in for Eeeab's Mobs's com.eeeab.eeeabsmobs.sever.handler.CapabilityHandler, written from this mod's calls.
package com.eeeab.eeeabsmobs.sever.handler;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityHandler {
    public static final Capability<CapabilityHandler> STUN_CAPABILITY = new Capability<>("CapabilityHandler.STUN_CAPABILITY");
    public static final Capability<CapabilityHandler> FRENZY_CAPABILITY = new Capability<>("CapabilityHandler.FRENZY_CAPABILITY");
    public static final Capability<CapabilityHandler> ELECTRICITY_CAPABILITY = new Capability<>("CapabilityHandler.ELECTRICITY_CAPABILITY");
    public static final Capability<CapabilityHandler> ABILITY_CAPABILITY = new Capability<>("CapabilityHandler.ABILITY_CAPABILITY");
}
