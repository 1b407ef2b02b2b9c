// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent, written from this mod's calls.
package net.minecraft.sounds;

public class SoundEvent {
}
