// Stand-in for Torchmaster's net.xalcon.torchmaster.common.logic.DistanceLogics, written from this mod's calls.
package net.xalcon.torchmaster.common.logic;

import net.minecraft.core.BlockPos;

public interface DistanceLogics {
    /** Within the radius on every axis. */
    DistanceLogics Cubic = (x, y, z, center, radius) -> Math.abs(x - center.m_123341_()) <= radius
            && Math.abs(y - center.m_123342_()) <= radius && Math.abs(z - center.m_123343_()) <= radius;

    boolean isPositionInRange(int x, int y, int z, BlockPos center, int radius);
}
