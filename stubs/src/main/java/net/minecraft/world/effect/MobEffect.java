// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect, written from this mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
    /** category */
    private final MobEffectCategory f_19447_;

    protected MobEffect(MobEffectCategory category, int color) {
        this.f_19447_ = category;
    }

    /** isBeneficial */
    public boolean m_19486_() {
        return f_19447_ == MobEffectCategory.BENEFICIAL;
    }
}
