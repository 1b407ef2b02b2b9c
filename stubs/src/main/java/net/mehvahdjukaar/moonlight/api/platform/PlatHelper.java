// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.platform.PlatHelper, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class PlatHelper {
    /** Whether the chunks within the radius around the position are loaded. */
    public static boolean isAreaLoaded(Level level, BlockPos pos, int radius) {
        return level.m_46812_(pos.m_123341_() - radius, pos.m_123342_() - radius, pos.m_123343_() - radius,
                pos.m_123341_() + radius, pos.m_123342_() + radius, pos.m_123343_() + radius);
    }
}
