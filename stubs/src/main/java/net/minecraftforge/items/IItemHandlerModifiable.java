// Stand-in for Forge's net.minecraftforge.items.IItemHandlerModifiable, written from this mod's calls.
package net.minecraftforge.items;

public interface IItemHandlerModifiable extends IItemHandler {
}
