// Stand-in for Cable Facades's com.portingdeadmods.cable_facades.data.CableFacadeSavedData, written from this mod's calls.
package com.portingdeadmods.cable_facades.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public class CableFacadeSavedData extends SavedData {
    private final Map<BlockPos, BlockState> facades = new HashMap<>();

    /**
     * Always true, because this stub never adds any facades to its map, unlike the mod's saved
     * data.
     */
    public boolean isEmpty() {
        return facades.isEmpty();
    }
}
