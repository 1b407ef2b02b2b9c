// Stand-in for Minecraft's net.minecraft.nbt.EndTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;

public class EndTag implements Tag {
    /** INSTANCE */
    public static final EndTag f_128534_ = new EndTag();
    static final TagType<EndTag> TYPE = (in, depth, accounter) -> f_128534_;

    private EndTag() {
    }

    @Override
    public void m_6434_(DataOutput out) {
    }

    @Override
    public byte m_7060_() {
        return 0;
    }
}
