// Stand-in for Minecraft's net.minecraft.world.inventory.GrindstoneMenu, written from this mod's calls.
package net.minecraft.world.inventory;

public class GrindstoneMenu extends AbstractContainerMenu {
}
