// Stand-in for Minecraft's net.minecraft.world.level.NoiseColumn, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's, this column exposes no block lookups.
 */
public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }
}
