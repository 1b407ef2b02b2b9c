// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.util.HomePosition, written from this mod's calls.
package com.github.alexthe666.iceandfire.entity.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class HomePosition {
    private final BlockPos pos;
    private final Level level;

    public HomePosition(BlockPos pos, Level level) {
        this.pos = pos;
        this.level = level;
    }
}
