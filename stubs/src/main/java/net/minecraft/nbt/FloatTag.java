// Stand-in for Minecraft's net.minecraft.nbt.FloatTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Not a NumericTag here, unlike the game's.
 */
public class FloatTag implements Tag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    /** valueOf */
    public static FloatTag m_128566_(float data) {
        return new FloatTag(data);
    }

    /** getAsFloat */
    public float m_7057_() {
        return data;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof FloatTag tag && data == tag.data;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(data);
    }
}
