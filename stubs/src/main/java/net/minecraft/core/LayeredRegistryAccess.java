// Stand-in for Minecraft's net.minecraft.core.LayeredRegistryAccess, written from this mod's calls.
package net.minecraft.core;

public class LayeredRegistryAccess<T> {
}
