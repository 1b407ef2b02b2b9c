// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.common.light.LightManager, written from this mod's calls.
package com.hollingsworth.arsnouveau.common.light;

import net.minecraft.core.BlockPos;

public class LightManager {
    /** Stand-in only: the light of the one dynamic light source, reaching every position; 0 is none, dynamic light off. */
    public static int sourceLight;

    public static boolean shouldUpdateDynamicLight() {
        return sourceLight > 0;
    }

    /** The light at the position with the source's light taken in: the brighter of the two. */
    public static int getLightmapWithDynamicLight(BlockPos pos, int lightmap) {
        return Math.max(lightmap, sourceLight);
    }
}
