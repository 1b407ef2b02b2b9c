// Stand-in for Block Swap's corgitaco.blockswap.swapper.Swapper, written from this mod's calls.
package corgitaco.blockswap.swapper;

import net.minecraft.world.level.block.state.BlockState;

public class Swapper {
    /** The state Block Swap puts in place of the given one (its swap tables are not modelled here). */
    public static BlockState remapState(BlockState state) {
        return state;
    }
}
