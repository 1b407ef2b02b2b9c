// Stand-in for Minecraft's net.minecraft.world.phys.AABB, written from this mod's calls.
package net.minecraft.world.phys;

public class AABB {
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** getSize: the mean of the three edge lengths */
    public double m_82309_() {
        return ((f_82291_ - f_82288_) + m_82376_() + (f_82293_ - f_82290_)) / 3.0;
    }

    /** getYsize */
    public double m_82376_() {
        return f_82292_ - f_82289_;
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, unlike Minecraft's Double.compare, so 0.0 and -0.0 match here and NaN
        // never does.
        return o instanceof AABB b && f_82288_ == b.f_82288_ && f_82289_ == b.f_82289_ && f_82290_ == b.f_82290_
            && f_82291_ == b.f_82291_ && f_82292_ == b.f_82292_ && f_82293_ == b.f_82293_;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    /** inflate */
    public AABB m_82400_(double value) {
        return new AABB(f_82288_ - value, f_82289_ - value, f_82290_ - value, f_82291_ + value, f_82292_ + value, f_82293_ + value);
    }

    /** intersects */
    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_ && f_82289_ < other.f_82292_
            && f_82292_ > other.f_82289_ && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    /** inflate */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** intersects */
    public boolean m_82314_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return f_82288_ < maxX && f_82291_ > minX && f_82289_ < maxY && f_82292_ > minY && f_82290_ < maxZ && f_82293_ > minZ;
    }

    /** move */
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** expandTowards */
    public AABB m_82363_(double x, double y, double z) {
        return new AABB(x < 0 ? f_82288_ + x : f_82288_, y < 0 ? f_82289_ + y : f_82289_, z < 0 ? f_82290_ + z : f_82290_,
            x > 0 ? f_82291_ + x : f_82291_, y > 0 ? f_82292_ + y : f_82292_, z > 0 ? f_82293_ + z : f_82293_);
    }

    /** The box with the two corners. */
    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }
}
