// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.FTBChunksWorldConfig, written from this mod's calls.
package dev.ftb.mods.ftbchunks;

import net.minecraft.world.entity.player.Player;

public final class FTBChunksWorldConfig {
    private FTBChunksWorldConfig() {
    }

    /** Whether the server lets the player see the minimap; the stand-in server forces nothing. */
    public static boolean shouldShowMinimap(Player player) {
        return true;
    }
}
