// Stand-in for Minecraft's net.minecraft.nbt.StringTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    /**
     * Reads ignore the accounter here; Minecraft charges each read string's size against its
     * limit.
     */
    static final TagType<StringTag> TYPE = (in, depth, accounter) -> m_129297_(in.readUTF());

    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    /** valueOf */
    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    /** getAsString */
    public String m_7916_() {
        return data;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof StringTag tag && data.equals(tag.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
