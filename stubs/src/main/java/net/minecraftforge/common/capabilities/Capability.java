// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability, written from this mod's calls.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
