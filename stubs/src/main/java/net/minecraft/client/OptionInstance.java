// Stand-in for Minecraft's net.minecraft.client.OptionInstance, written from this mod's calls.
package net.minecraft.client;

public final class OptionInstance<T> {
    /** value */
    T f_231481_;

    OptionInstance(T value) {
        this.f_231481_ = value;
    }

    /** get */
    public T m_231551_() {
        return f_231481_;
    }
}
