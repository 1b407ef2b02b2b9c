// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.set.leaves.LeavesType, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.set.leaves;

import net.minecraft.world.level.block.Block;

public class LeavesType {
    public final Block leaves;

    public LeavesType(Block leaves) {
        this.leaves = leaves;
    }
}
