// Stand-in for Minecraft's net.minecraft.client.Minecraft, written from this mod's calls.
package net.minecraft.client;

public class Minecraft {
}
