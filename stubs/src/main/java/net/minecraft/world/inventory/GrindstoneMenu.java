// Stand-in for Minecraft's net.minecraft.world.inventory.GrindstoneMenu, written from this mod's calls.
package net.minecraft.world.inventory;

/** The grindstone's screen menu; JEI asks it for results. */
public class GrindstoneMenu extends AbstractContainerMenu {
}
