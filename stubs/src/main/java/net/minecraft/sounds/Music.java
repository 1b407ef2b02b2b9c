// Stand-in for Minecraft's net.minecraft.sounds.Music, written from this mod's calls.
package net.minecraft.sounds;

public class Music {
}
