/*
 * Decides whether a new Dynamic Trees leaf block may be placed at a position and whether that
 * position has enough light. The site check reads the site's block state once and reuses it,
 * unless the level class overrides the empty-block check. A per-class reflective lookup, plus a
 * one-entry cache of the last matching class, records which level classes keep the default check.
 */
package bons.furious.patch.dynamictrees_c49;

import com.ferreusveritas.dynamictrees.api.TreeHelper;
import com.ferreusveritas.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.ferreusveritas.dynamictrees.block.leaves.LeavesProperties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DtLean {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Enabled unless the system property is set to "false", in any letter case; a missing property
     * counts as enabled.
     */
    public static volatile boolean leafSite = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dynamictreesLeafSiteSingleRead", "true"));
    private static volatile boolean leafAnnounced;

    private DtLean() {
    }

    // True when the level class does not override the default empty-block check,
    // so it can be answered from the already read block state.
    private static final ClassValue<Boolean> DEFAULT_EMPTY = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // Only a method whose declaring class is LevelReader counts as the default; any
                // reflection failure yields false, so the level's own check is used.
                return type.getMethod("m_46859_", BlockPos.class).getDeclaringClass() == LevelReader.class;
            } catch (Throwable ignored) {
                return Boolean.FALSE;
            }
        }
    };

    /**
     * Only classes that passed the check are stored here, so a hit can return true at once without
     * consulting the ClassValue.
     */
    private static volatile Class<?> lastDefaultEmpty;

    static boolean defaultEmpty(Object target) {
        Class<?> type = target.getClass();
        if (type == lastDefaultEmpty) {
            return true;
        }
        if (!DEFAULT_EMPTY.get(type)) {
            return false;
        }
        lastDefaultEmpty = type;
        return true;
    }

    public static boolean site(DynamicLeavesBlock block, LevelAccessor level, LeavesProperties properties, BlockPos cursor) {
        if (!DtLean.leafAnnounced) {
            DtLean.leafAnnounced = true;
            DtLean.LOGGER.info("Bons and Furious: dynamictrees_leaf_site_single_read applies (Dynamic Trees reads each block of a new leaf site once)");
        }
        BlockState state = level.m_8055_(cursor);
        Block siteBlock = state.m_60734_();
        if (siteBlock instanceof DynamicLeavesBlock) {
            return false;
        }
        BlockState soil = level.m_8055_(cursor.m_7495_());
        // Because && binds tighter than ||, this rejects the site only when ground growth is
        // disallowed and either the soil passes m_60815_ without being a branch or leaves, or the
        // soil is a liquid.
        if (!properties.canGrowOnGround() && (soil.m_60815_() && !TreeHelper.isBranch(soil) && !(soil.m_60734_() instanceof LeavesBlock) || soil.m_60734_() instanceof LiquidBlock)) {
            return false;
        }
        boolean canReplace;
        // The site is the upper half and the soil is the lower half of a double plant; for two
        // specific blocks the soil position is rewritten with a default state using flag 3.
        if (siteBlock instanceof DoublePlantBlock && state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER && soil.m_60734_() instanceof DoublePlantBlock && soil.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.LOWER) {
            if (siteBlock == Blocks.f_50359_) {
                level.m_7731_(cursor.m_7495_(), Blocks.f_50034_.m_49966_(), 3);
            } else if (siteBlock == Blocks.f_50360_) {
                level.m_7731_(cursor.m_7495_(), Blocks.f_50035_.m_49966_(), 3);
            }
            level.m_7471_(cursor, false);
            // The cursor was just cleared, so the state read earlier is stale and must be read
            // again here.
            canReplace = level.m_46859_(cursor) || level.m_8055_(cursor).m_247087_();
        } else if (DtLean.defaultEmpty(level)) {
            // The level class uses the default empty check, so the state already read answers it
            // without a second read.
            canReplace = state.m_60795_() || state.m_247087_();
        } else {
            canReplace = level.m_46859_(cursor) || state.m_247087_();
        }
        return canReplace && block.hasAdequateLight(state, level, properties, cursor);
    }

    public static boolean light(BlockState state, LevelAccessor level, LeavesProperties properties, BlockPos dest) {
        if (level.m_46861_(dest)) {
            return true;
        }
        int smother = properties.getSmotherLeavesMax();
        // Counts consecutive tree parts at offsets 1, 2, ... from dest. With a smother value of 4,
        // parts at offsets 1 to 4 give a count of 4 and reject the site, while parts at only 1 and
        // 2 give 2 and fall through to the light test.
        if (smother != 0 && DynamicLeavesBlock.isBottom(level, dest)) {
            int count = 0;
            while (count < smother && TreeHelper.isTreePart(level, dest.m_6630_(count + 1))) {
                ++count;
            }
            if (count >= smother) {
                return false;
            }
        }
        // Leaves get two levels of slack: with a requirement of 13, a leaves state passes at sky
        // light 11.
        return level.m_45517_(LightLayer.SKY, dest) >= (TreeHelper.isLeaves(state) ? properties.getLightRequirement() - 2 : properties.getLightRequirement());
    }
}
