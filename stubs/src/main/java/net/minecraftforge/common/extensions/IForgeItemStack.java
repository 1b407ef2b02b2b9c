// Stand-in for Forge's net.minecraftforge.common.extensions.IForgeItemStack, written from this mod's calls.
package net.minecraftforge.common.extensions;

/**
 * No members here, unlike Forge's interface, which has many default methods.
 */
public interface IForgeItemStack {
}
