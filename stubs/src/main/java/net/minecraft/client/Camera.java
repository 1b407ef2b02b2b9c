// Stand-in for Minecraft's net.minecraft.client.Camera, written from this mod's calls.
package net.minecraft.client;

public class Camera {
}
