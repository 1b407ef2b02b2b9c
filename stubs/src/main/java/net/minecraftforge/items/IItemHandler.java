// Stand-in for Forge's net.minecraftforge.items.IItemHandler, written from this mod's calls.
package net.minecraftforge.items;

public interface IItemHandler {
}
