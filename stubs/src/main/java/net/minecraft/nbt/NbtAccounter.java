// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter, written from this mod's calls.
package net.minecraft.nbt;

/**
 * Keeps no count or limit at all.
 */
public class NbtAccounter {
    /** UNLIMITED */
    public static final NbtAccounter f_128917_ = new NbtAccounter();
}
