// Stand-in for Minecraft's net.minecraft.world.level.chunk.storage.SectionStorage, written from this mod's calls.
package net.minecraft.world.level.chunk.storage;

public class SectionStorage<R> {
}
