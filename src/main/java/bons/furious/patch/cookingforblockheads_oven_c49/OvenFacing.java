package bons.furious.patch.cookingforblockheads_oven_c49;

import net.blay09.mods.cookingforblockheads.block.BlockKitchen;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The oven's facing, read from its block state's {@code FACING} property where the state has one.
 */
public final class OvenFacing {

    /** On by default; turned off, the given direction is always returned. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cookingforblockheadsOvenFacingFromState", "true"));

    private OvenFacing() {}

    /**
     * The facing stored in {@code state}, or {@code direction} when there is none.
     *
     * @param state     the oven's block state, may be {@code null}
     * @param direction the facing to fall back to
     */
    public static Direction facing(BlockState state, Direction direction) {
        // m_61138_ is checked before m_61143_ reads FACING, so a null state or one without the
        // property returns direction instead.
        if (enabled && state != null && state.m_61138_(BlockKitchen.FACING)) {
            return state.m_61143_(BlockKitchen.FACING);
        }

        return direction;
    }
}
