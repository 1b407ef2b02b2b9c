// Stand-in for Minecraft's net.minecraft.world.level.GameType, written from this mod's calls.
package net.minecraft.world.level;

/**
 * Lacks CREATIVE and SPECTATOR, so the ordinals differ.
 */
public enum GameType {
    SURVIVAL,
    ADVENTURE
}
