// Stand-in for Minecraft's net.minecraft.world.level.ClipContext, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public class ClipContext {
    /** from */
    private final Vec3 f_45682_;
    /** to */
    private final Vec3 f_45683_;

    /** Stand-in only: a trace from one point to another (the block, fluid and entity filters are engine work). */
    public ClipContext(Vec3 from, Vec3 to) {
        this.f_45682_ = from;
        this.f_45683_ = to;
    }

    /** getFrom */
    public Vec3 m_45702_() {
        return f_45682_;
    }

    /** getTo */
    public Vec3 m_45693_() {
        return f_45683_;
    }
}
