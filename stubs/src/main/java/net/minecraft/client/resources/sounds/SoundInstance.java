// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance, written from this mod's calls.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
