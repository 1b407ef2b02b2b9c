// Stand-in for Minecraft's net.minecraft.core.HolderOwner, written from this mod's calls.
package net.minecraft.core;

public interface HolderOwner<T> {
}
