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

    /** getCompound: the compound under the key, or a new empty one (not stored) */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** get: the tag under the key, null when there is none */
    public Tag m_128423_(String key) {
        Object value = values.get(key);
        return value instanceof Tag tag ? tag : value instanceof String text ? StringTag.m_129297_(text) : null;
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    /** write: each entry as id, name and payload (flags as bytes), then the end tag */
    @Override
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            Tag tag = value instanceof String text ? StringTag.m_129297_(text) : value instanceof Tag t ? t : null;
            out.writeByte(tag != null ? tag.m_7060_() : value instanceof Integer ? 3 : 1);
            out.writeUTF(entry.getKey());
            if (tag != null) tag.m_6434_(out);
            else if (value instanceof Integer number) out.writeInt(number);
            else out.writeByte(Boolean.TRUE.equals(value) ? 1 : 0);
        }
        out.writeByte(0);
    }
}
