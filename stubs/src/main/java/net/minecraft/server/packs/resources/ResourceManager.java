// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager, written from this mod's calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
