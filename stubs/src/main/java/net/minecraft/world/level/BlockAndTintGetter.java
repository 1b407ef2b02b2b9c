// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter, written from this mod's calls.
package net.minecraft.world.level;

/**
 * Lacks Minecraft's shade, light and tint lookups.
 */
public interface BlockAndTintGetter extends BlockGetter {
}
