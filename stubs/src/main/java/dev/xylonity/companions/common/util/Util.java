// Stand-in for Companions' dev.xylonity.companions.common.util.Util, written from this mod's calls.
package dev.xylonity.companions.common.util;

import net.minecraft.world.entity.Entity;

public class Util {
    /** Whether the two entities are on one team; the stand-in entities belong to no team. */
    public static boolean areTeammates(Entity first, Entity second) {
        return false;
    }
}
