// Stand-in for Minecraft's net.minecraft.util.ThreadingDetector, written from this mod's calls.
package net.minecraft.util;

public class ThreadingDetector {
    /** makeThreadingException */
    public static RuntimeException m_199417_(String name, Thread thread) {
        return new IllegalStateException("Accessing " + name + " from multiple threads");
    }
}
