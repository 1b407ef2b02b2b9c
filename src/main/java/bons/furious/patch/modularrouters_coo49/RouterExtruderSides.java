package bons.furious.patch.modularrouters_coo49;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;
import me.desht.modularrouters.util.MiscUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.apache.logging.log4j.LogManager;

/**
 * Reads the strongest redstone signal a router receives from its six sides, skipping any
 * side that has a positive extruder distance in the router's extension data.
 */
public final class RouterExtruderSides {

    /**
     * Only the property value "false", in any case, turns this off; unset or any other value
     * leaves it on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.modularroutersExtruderSideFastPath", "true"));

    private static volatile boolean announced;

    private RouterExtruderSides() {
    }

    /**
     * Returns the highest signal over the considered sides, stopping early at full strength.
     */
    public static int power(ModularRouterBlockEntity router, BlockPos sourcePos) {
        if (!announced) {
            announce();
        }

        int maxSignal = 0;
        for (Direction dir : MiscUtil.DIRECTIONS) {
            CompoundTag extruderData = router.getExtensionData();
            // A side is read only when the tag check passes or its extruder distance is zero or
            // less.
            if (extruderData.m_128456_() || extruderData.m_128451_("ExtruderDist" + dir) <= 0) {
                int sig = router.nonNullLevel().m_277185_(sourcePos.m_121945_(dir), dir);
                // 15 is the strongest redstone signal, so no later side can raise the result.
                if (sig >= 15) {
                    return sig;
                }
                if (sig > maxSignal) {
                    maxSignal = sig;
                }
            }
        }
        return maxSignal;
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: modularrouters_extruder_side_fast_path"
                + " applies (a router without extruder data reads its six redstone sides without the per-side key lookups)");
    }
}
