// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag {
    /** getBoolean: the stand-in tag holds no values. */
    public boolean m_128471_(String key) {
        return false;
    }
}
