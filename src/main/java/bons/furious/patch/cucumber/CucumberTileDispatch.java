/*
 * Decides whether a block entity's update packet is worth building. applies admits any non-null
 * block entity. anyNearby walks the players and returns at the first server player that near
 * places inside a square 128 blocks wide centred on the block. Only the two horizontal axes count,
 * so a player far above or below the block still qualifies.
 */
package bons.furious.patch.cucumber;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The range check of Cucumber's block-entity dispatch: a block entity's update packet is built only when a player
 * who may receive it is near, and it goes to the players near the block's centre.
 */
public final class CucumberTileDispatch {
    /** How far from the block's centre, on each horizontal axis, a player still receives the update. */
    static final double RANGE = 64.0D;

    private CucumberTileDispatch() {
    }

    /** Whether the block entity's dispatch is covered: every block entity is. */
    public static boolean applies(BlockEntity blockEntity) {
        return blockEntity != null;
    }

    /** Whether a player who may receive the packet (a server player) is near the block's centre. */
    public static boolean anyNearby(List<? extends Player> players, BlockPos pos) {
        // Adding 0.5 moves from the block's corner to its centre. For a position with x = 10 the
        // centre is 10.5, so players from x = -53.5 to 74.5 pass on that axis.
        double x = pos.m_123341_() + 0.5D, z = pos.m_123343_() + 0.5D;
        for (Player player : players) {
            // Players that are not ServerPlayer are skipped however close they are. An empty list
            // gives false.
            if (player instanceof ServerPlayer && near(player.m_20185_(), player.m_20189_(), x, z)) return true;
        }
        return false;
    }

    /** Whether the player's position is within {@link #RANGE} of the point on both horizontal axes. */
    public static boolean near(double playerX, double playerZ, double x, double z) {
        // Both bounds are inclusive: a difference of exactly 64.0 on an axis still counts as near.
        return Math.abs(playerX - x) <= RANGE && Math.abs(playerZ - z) <= RANGE;
    }
}
