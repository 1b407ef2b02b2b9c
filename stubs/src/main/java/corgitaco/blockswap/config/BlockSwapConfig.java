// Stand-in for Block Swap's corgitaco.blockswap.config.BlockSwapConfig, written from this mod's calls.
package corgitaco.blockswap.config;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSwapConfig {
    private final Map<Block, Block> blockBlockMap;
    private final Map<BlockState, BlockState> blockStateBlockStateMap;

    public BlockSwapConfig(Map<Block, Block> blockBlockMap, Map<BlockState, BlockState> blockStateBlockStateMap) {
        this.blockBlockMap = blockBlockMap;
        this.blockStateBlockStateMap = blockStateBlockStateMap;
    }

    public Map<Block, Block> blockBlockMap() {
        return blockBlockMap;
    }

    public Map<BlockState, BlockState> blockStateBlockStateMap() {
        return blockStateBlockStateMap;
    }
}
