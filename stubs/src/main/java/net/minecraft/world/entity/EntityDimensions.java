// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions, written from this mod's calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    /** width */
    public final float f_20377_;
    /** height */
    public final float f_20378_;
    /** fixed */
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    /** makeBoundingBox(Vec3): centred on x and z, standing on y. */
    public net.minecraft.world.phys.AABB m_20393_(net.minecraft.world.phys.Vec3 pos) {
        float half = f_20377_ / 2.0F;
        return new net.minecraft.world.phys.AABB(pos.f_82479_ - half, pos.f_82480_, pos.f_82481_ - half,
                pos.f_82479_ + half, pos.f_82480_ + f_20378_, pos.f_82481_ + half);
    }
}
