// Stand-in for Valkyrien Skies's org.valkyrienskies.mod.common.VSGameUtilsKt, written from this mod's calls.
package org.valkyrienskies.mod.common;

import net.minecraft.server.level.ServerPlayer;

public final class VSGameUtilsKt {
    /** VS's wrapper of the player; the stand-in hands the player itself. */
    public static Object getPlayerWrapper(ServerPlayer player) {
        return player;
    }

    /** Whether the position lies in a ship's yard; the stand-in keeps no ships. */
    public static boolean isBlockInShipyard(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return false;
    }
}
