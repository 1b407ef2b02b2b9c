// Stand-in for Cable Facades's com.portingdeadmods.cable_facades.utils.FacadeUtils, written from this mod's calls.
package com.portingdeadmods.cable_facades.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class FacadeUtils {
    /** The facade at the position (the level's saved facades are not modelled here). */
    public static BlockState getFacadeData(BlockGetter level, BlockPos pos) {
        return null;
    }
}
