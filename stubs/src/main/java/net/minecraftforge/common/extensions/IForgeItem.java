// Stand-in for Forge's net.minecraftforge.common.extensions.IForgeItem, written from this mod's calls.
package net.minecraftforge.common.extensions;

public interface IForgeItem {
}
