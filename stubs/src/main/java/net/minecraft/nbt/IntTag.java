// Stand-in for Minecraft's net.minecraft.nbt.IntTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /** valueOf */
    public static IntTag m_128679_(int data) {
        // Always a new tag here; Minecraft hands out cached tags for -128 to 1024.
        return new IntTag(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    /** getId: 3 is the int tag */
    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public long m_7047_() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof IntTag tag && tag.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }
}
