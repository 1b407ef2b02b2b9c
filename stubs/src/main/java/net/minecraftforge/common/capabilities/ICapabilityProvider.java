// Stand-in for Forge's net.minecraftforge.common.capabilities.ICapabilityProvider, written from this mod's calls.
package net.minecraftforge.common.capabilities;

public interface ICapabilityProvider {
}
