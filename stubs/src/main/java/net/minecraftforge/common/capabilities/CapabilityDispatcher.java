// Stand-in for Forge's net.minecraftforge.common.capabilities.CapabilityDispatcher, written from this mod's calls.
package net.minecraftforge.common.capabilities;

public class CapabilityDispatcher {
}
