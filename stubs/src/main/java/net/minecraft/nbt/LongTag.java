// Stand-in for Minecraft's net.minecraft.nbt.LongTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Not a NumericTag here, unlike the game's, so numeric checks skip it.
 */
public class LongTag implements Tag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /** valueOf */
    public static LongTag m_128882_(long data) {
        return new LongTag(data);
    }

    /** getAsLong */
    public long m_7046_() {
        return data;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof LongTag tag && data == tag.data;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }
}
