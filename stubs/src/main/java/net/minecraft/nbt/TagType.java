// Stand-in for Minecraft's net.minecraft.nbt.TagType, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public interface TagType<T extends Tag> {
    /** load: reads one payload of this type */
    T m_7300_(DataInput in, int depth, NbtAccounter accounter) throws IOException;
}
