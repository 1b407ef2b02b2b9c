// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance, written from this mod's calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
    /** effect */
    private final MobEffect f_19502_;

    public MobEffectInstance(MobEffect effect) {
        this.f_19502_ = effect;
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return f_19502_;
    }
}
