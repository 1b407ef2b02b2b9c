// Stand-in for Minecraft's net.minecraft.server.packs.PathPackResources, written from this mod's calls.
package net.minecraft.server.packs;

public class PathPackResources implements PackResources {
}
