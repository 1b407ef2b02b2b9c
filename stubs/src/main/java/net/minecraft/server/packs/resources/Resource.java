// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource, written from this mod's calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
