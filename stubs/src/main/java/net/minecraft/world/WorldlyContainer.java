// Stand-in for Minecraft's net.minecraft.world.WorldlyContainer, written from this mod's calls.
package net.minecraft.world;

public interface WorldlyContainer extends Container {
}
