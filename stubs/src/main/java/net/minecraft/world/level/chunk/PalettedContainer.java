// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer, written from this mod's calls.
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> {
}
