// Stand-in for Minecraft's net.minecraft.util.profiling.InactiveProfiler, written from this mod's calls.
package net.minecraft.util.profiling;

/** The profiler that records nothing. */
public class InactiveProfiler implements ProfilerFiller {
    /** INSTANCE */
    public static final InactiveProfiler f_18554_ = new InactiveProfiler();

    @Override
    public void m_6180_(String name) {
    }

    @Override
    public void m_7238_() {
    }
}
