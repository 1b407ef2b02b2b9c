// Stand-in for Minecraft's net.minecraft.nbt.NumericTag, written from this mod's calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    /** getAsLong */
    public abstract long m_7047_();
}
