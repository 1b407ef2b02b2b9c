// Stand-in for Cable Facades's com.portingdeadmods.cable_facades.utils.ClientFacadeManager, written from this mod's calls.
package com.portingdeadmods.cable_facades.utils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub never adds any facades, so isEmpty always gives true and get always gives null.
 */
public class ClientFacadeManager {
    private static final Map<BlockPos, BlockState> FACADES = new HashMap<>();

    public static boolean isEmpty() {
        return FACADES.isEmpty();
    }

    public static BlockState get(BlockPos pos) {
        return FACADES.get(pos);
    }
}
