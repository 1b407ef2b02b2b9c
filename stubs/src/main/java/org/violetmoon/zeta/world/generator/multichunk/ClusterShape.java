// Stand-in for Zeta's org.violetmoon.zeta.world.generator.multichunk.ClusterShape, written from this mod's calls.
package org.violetmoon.zeta.world.generator.multichunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record ClusterShape(BlockPos src, Vec3 radius) {
    /** Whether the position lies within the ellipsoid of the radius around the source. */
    public boolean isInside(BlockPos pos) {
        double dx = (pos.m_123341_() - src.m_123341_()) / radius.f_82479_;
        double dy = (pos.m_123342_() - src.m_123342_()) / radius.f_82480_;
        double dz = (pos.m_123343_() - src.m_123343_()) / radius.f_82481_;
        return dx * dx + dy * dy + dz * dz <= 1;
    }
}
