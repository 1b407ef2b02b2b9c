// Stand-in for Minecraft's net.minecraft.util.ProgressListener, written from this mod's calls.
package net.minecraft.util;

/**
 * Declares none of the game's progress methods.
 */
public interface ProgressListener {
}
