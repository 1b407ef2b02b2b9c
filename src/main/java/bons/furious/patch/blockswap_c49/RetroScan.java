package bons.furious.patch.blockswap_c49;

import corgitaco.blockswap.config.BlockSwapConfig;
import corgitaco.blockswap.swapper.Swapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Block Swap's retro-gen pass over a chunk: a section whose palette holds no state that Block Swap swaps is skipped
 * instead of walked cell by cell.
 */
public final class RetroScan {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Skips the cell walk for every section whose palette holds nothing to replace. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.blockswapRetrogenPaletteScan", "true"));

    /** Sections skipped without walking their cells. */
    public static final AtomicLong SKIPPED_SECTIONS = new AtomicLong();

    private static volatile boolean announced;

    private RetroScan() {}

    /** Whether a state is a key on either map: exact for the state map, same block for the block map. */
    static boolean matches(BlockState state, Map<Block, Block> blockMap, Map<BlockState, BlockState> stateMap) {
        return blockMap.containsKey(state.m_60734_()) || stateMap.containsKey(state);
    }

    /** The behaviour switch: {@code true} when the scan ran, {@code false} when the patched method should carry on. */
    public static boolean run(Level level, LevelChunkSection[] sections, LevelChunk chunk, BlockSwapConfig config) {
        // Returning false makes the patched method run its own full pass, so any missing input
        // falls back to it instead of skipping.
        if (!enabled || level == null || chunk == null || sections == null) return false;
        // Only the chunk's own section array on a non-debug level, for the chunk the level holds at that position.
        if (level.m_46659_() || sections != chunk.m_7103_()) return false;
        // When the level holds a different object at this position, this returns false and the
        // shipped pass runs.
        if (level.m_6325_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) == chunk) {
            Map<Block, Block> blockMap = config.blockBlockMap();
            Map<BlockState, BlockState> stateMap = config.blockStateBlockStateMap();
            // Whether air itself is a key on either map.
            boolean probeMatches = matches(Blocks.f_50016_.m_49966_(), blockMap, stateMap);
            // One list is reused for every section and cleared before each palette read. contains
            // compares its states by identity.
            List<BlockState> matching = new ArrayList<>(4);

            for (int index = 0; index < sections.length; index++) {
                LevelChunkSection section = sections[index];
                if (section == null) continue;
                // minY is the base that step adds each cell's Y offset to.
                int minY = SectionPos.m_123223_(chunk.m_151568_(index));
                if (section.m_188008_()) {
                    // A section of only air is walked only when air is a key.
                    if (probeMatches) walk(level, chunk, config, minY, 0);
                    else SKIPPED_SECTIONS.incrementAndGet();
                } else {
                    matching.clear();
                    // Collect the palette's states that either map holds.
                    section.m_63019_().m_63099_((state, count) -> {
                        if (matches(state, blockMap, stateMap)) matching.add(state);
                    });
                    if (matching.isEmpty()) {
                        SKIPPED_SECTIONS.incrementAndGet();
                        continue;
                    }

                    // Find the first cell that actually gets replaced, then walk every cell after it as shipped.
                    for (int cell = 0; cell < 4096; cell++) {
                        BlockState here = section.m_62982_(cell >> 8, cell >> 4 & 15, cell & 15);
                        if (!contains(matching, here)) continue;
                        // step reads the state from the level again, so a section match that step
                        // does not swap keeps the search going.
                        if (step(level, chunk, config, minY, cell >> 8, cell >> 4 & 15, cell & 15)) {
                            // From here on every cell goes through step, matching or not, as in
                            // the full pass.
                            walk(level, chunk, config, minY, cell + 1);
                            break;
                        }
                    }
                }
            }
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: blockswap_retrogen_palette_scan applies (Block Swap's retro-gen skips sections that hold nothing to swap)");
            }
            // Returns true even when every section was skipped, so the patched method does not
            // repeat the pass.
            return true;
        }
        return false;
    }

    /** Identity membership of a state in the list. */
    private static boolean contains(List<BlockState> list, BlockState state) {
        for (int index = 0, size = list.size(); index < size; index++) {
            if (list.get(index) == state) return true;
        }
        return false;
    }

    private static void walk(Level level, LevelChunk chunk, BlockSwapConfig config, int minY, int start) {
        // Covers cells start to 4095. A start of 4096, after the last cell was the first one
        // replaced, walks nothing.
        for (int cell = start; cell < 4096; cell++) step(level, chunk, config, minY, cell >> 8, cell >> 4 & 15, cell & 15);
    }

    /**
     * One cell of Block Swap's swap: the block map first, then the exact state map.
     *
     * @return whether either map held the cell's state
     */
    private static boolean step(Level level, LevelChunk chunk, BlockSwapConfig config, int minY, int offsetX, int offsetY, int offsetZ) {
        BlockPos pos = new BlockPos(
            SectionPos.m_123223_(chunk.m_7697_().f_45578_) + offsetX,
            minY + offsetY,
            SectionPos.m_123223_(chunk.m_7697_().f_45579_) + offsetZ);
        BlockState state = level.m_8055_(pos);
        boolean held = false;
        // Both maps are tested against the state read before any write. A state held by both ends
        // with the state map's value, because that write comes second.
        if (config.blockBlockMap().containsKey(state.m_60734_())) {
            level.m_7731_(pos, Swapper.remapState(state), 2);
            held = true;
        }
        if (config.blockStateBlockStateMap().containsKey(state)) {
            level.m_7731_(pos, config.blockStateBlockStateMap().get(state), 2);
            held = true;
        }
        return held;
    }
}
