// Stand-in for Minecraft's net.minecraft.core.HolderSet, written from this mod's calls.
package net.minecraft.core;

public interface HolderSet<T> {
    /** contains */
    boolean m_203333_(Holder<T> holder);
}
