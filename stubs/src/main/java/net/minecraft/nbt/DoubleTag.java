// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag implements Tag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double data) {
        return new DoubleTag(data);
    }

    /** getAsDouble */
    public double m_7061_() {
        return data;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    public byte m_7060_() {
        return 6;
    }
}
