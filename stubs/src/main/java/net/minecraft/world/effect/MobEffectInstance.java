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

    private int duration;
    private int amplifier;
    private boolean ambient;

    /**
     * The visible argument is ignored and both flags stay true, unlike the game, which sets
     * visible and showIcon from it.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect);
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
    }

    /** getDuration */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /** isAmbient */
    public boolean m_19571_() {
        return ambient;
    }

    private boolean visible = true;

    private boolean showIcon = true;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect);
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** isVisible */
    public boolean m_19572_() {
        return visible;
    }

    /** showIcon */
    public boolean m_19575_() {
        return showIcon;
    }
}
