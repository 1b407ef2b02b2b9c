// Stand-in for Valkyrien Skies's org.valkyrienskies.mod.common.VSGameUtilsKt, written from this mod's calls.
package org.valkyrienskies.mod.common;

import net.minecraft.server.level.ServerPlayer;

public final class VSGameUtilsKt {
    /** VS's wrapper of the player; the stand-in hands the player itself. */
    public static Object getPlayerWrapper(ServerPlayer player) {
        return player;
    }
}
