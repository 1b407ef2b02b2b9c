/*
 * Works out a Titanium machine's facing from a single block state read at the given position. The
 * all-directions facing property is used if the state has it, then the horizontal one, and NORTH
 * otherwise. The first call writes a log line.
 */
package bons.furious.patch.titanium_coo49;

import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;

/**
 * Answers a Titanium machine's facing from a single block state read: the
 * all-directions facing property first, then the horizontal one, and NORTH
 * when the state has neither.
 */
public final class TitaniumFacing {
    private TitaniumFacing() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.titaniumFacingSingleStateRead", "true"));

    private static volatile boolean announced;

    public static Direction facing(Level level, BlockPos location) {
        BlockState state = level.m_8055_(location);
        if (!announced) {
            announce();
        }
        // Presence is checked before each read, so a state that carries both properties answers
        // from FACING_ALL.
        if (state.m_61138_(RotatableBlock.FACING_ALL)) {
            return state.m_61143_(RotatableBlock.FACING_ALL);
        }
        if (state.m_61138_(RotatableBlock.FACING_HORIZONTAL)) {
            return state.m_61143_(RotatableBlock.FACING_HORIZONTAL);
        }
        // A state with neither property, such as a block that is not rotatable, gets NORTH.
        return Direction.NORTH;
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: titanium_facing_single_state_read applies (a Titanium machine reads its block state once per facing question)");
    }
}
