// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Named values: tags, strings, numbers and flags in one map. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    /** getBoolean: false when the key holds no flag */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean flag && flag;
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return values.put(key, value) instanceof Tag before ? before : null;
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** getString: "" when the key holds no string */
    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /** isEmpty */
    public boolean m_128456_() {
        return values.isEmpty();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** getInt: 0 when the key holds no number */
    public int m_128451_(String key) {
        return values.get(key) instanceof Integer number ? number : 0;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** contains(key, type): the key holds a tag of the type id (99: any number) */
    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        int id = value instanceof Tag tag ? tag.m_7060_() : value instanceof Integer ? 3 : value instanceof String ? 8 : value instanceof Boolean ? 1 : 0;
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    /** getCompound: a new empty tag when the key holds none */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getList: a new empty list when the key holds no list of the element type */
    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == type) ? list : new ListTag();
    }

    /** getByte: 0 when the key holds no number */
    public byte m_128445_(String key) {
        return values.get(key) instanceof Number number ? number.byteValue() : 0;
    }

    /** getAllKeys */
    public java.util.Set<String> m_128431_() {
        return values.keySet();
    }

    /** get: the tag under the key, null when it holds none */
    public Tag m_128423_(String key) {
        Object value = values.get(key);
        if (value instanceof Tag tag) return tag;
        if (value instanceof String text) return StringTag.m_129297_(text);
        if (value instanceof Integer number) return IntTag.m_128679_(number);
        return null;
    }

    /** write: each entry as type id, name and payload, then the end id */
    @Override
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(value instanceof Tag tag ? tag.m_7060_() : value instanceof String ? 8 : value instanceof Boolean ? 1 : 3);
            out.writeUTF(entry.getKey());
            if (value instanceof Tag tag) tag.m_6434_(out);
            else if (value instanceof String text) out.writeUTF(text);
            else if (value instanceof Boolean flag) out.writeByte(flag ? 1 : 0);
            else out.writeInt((Integer) value);
        }
        out.writeByte(0);
    }

    /** getId */
    @Override
    public byte m_7060_() {
        return 10;
    }
}
