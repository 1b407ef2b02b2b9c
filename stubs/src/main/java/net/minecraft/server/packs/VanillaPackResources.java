// Stand-in for Minecraft's net.minecraft.server.packs.VanillaPackResources, written from this mod's calls.
package net.minecraft.server.packs;

public class VanillaPackResources implements PackResources {
}
