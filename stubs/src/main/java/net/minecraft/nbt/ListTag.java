// Stand-in for Minecraft's net.minecraft.nbt.ListTag, written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : list.get(0).m_7060_());
        out.writeInt(list.size());
        for (Tag tag : list) tag.m_6434_(out);
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    /** getElementType: the id of the elements, 0 when the list is empty */
    public byte m_7264_() {
        return list.isEmpty() ? 0 : list.get(0).m_7060_();
    }

    /** getCompound: a new empty tag when the element is no compound */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
