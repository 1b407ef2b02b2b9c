// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller, written from this mod's calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** push */
    void m_6180_(String name);

    /** pop */
    void m_7238_();

    /** incrementCounter: counters are not kept here. */
    default void m_6174_(String name) {
    }
}
