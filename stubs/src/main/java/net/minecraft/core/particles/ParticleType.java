// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType, written from this mod's calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T> {
    /** overrideLimiter */
    private final boolean f_123738_;

    protected ParticleType(boolean overrideLimiter) {
        this.f_123738_ = overrideLimiter;
    }

    /** getOverrideLimiter */
    public boolean m_123742_() {
        return f_123738_;
    }
}
