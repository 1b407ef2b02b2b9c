// Stand-in for Minecraft's net.minecraft.client.Options, written from this mod's calls.
package net.minecraft.client;

public class Options {
    /** particles */
    private final OptionInstance<ParticleStatus> f_92073_ = new OptionInstance<>(ParticleStatus.ALL);

    /** particles() */
    public OptionInstance<ParticleStatus> m_231929_() {
        return f_92073_;
    }

    /** advancedItemTooltips */
    public boolean f_92125_;

    /** hideGui */
    public boolean f_92063_;

    /** hideGui */
    public boolean f_92062_;
}
