// Stand-in for Mojang's com.mojang.math.Axis, written from this mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** XP */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** YP */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    /** ZP */
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    /** rotation */
    Quaternionf m_252961_(float radians);
}
