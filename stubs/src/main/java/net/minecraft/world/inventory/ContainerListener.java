// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerListener, written from this mod's calls.
package net.minecraft.world.inventory;

public interface ContainerListener {
}
