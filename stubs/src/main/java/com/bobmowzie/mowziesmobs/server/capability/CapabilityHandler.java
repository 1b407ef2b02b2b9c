// Stand-in for Mowzie's Mobs' com.bobmowzie.mowziesmobs.server.capability.CapabilityHandler, written from this mod's calls.
package com.bobmowzie.mowziesmobs.server.capability;

public class CapabilityHandler {
}
