// Stand-in for Minecraft's net.minecraft.nbt.Tag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** write: the payload, without the type id */
    void m_6434_(DataOutput out) throws IOException;

    /** getId */
    byte m_7060_();
}
