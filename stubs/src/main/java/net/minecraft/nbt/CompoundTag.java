// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    /** getBoolean: a nonzero number under the key. */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    /**
     * Keys keep insertion order here, so getAllKeys and write list them in that order, unlike the
     * game's hash-ordered map.
     */
    private final java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();

    /** put */
    public Tag m_128365_(String key, Tag value) {
        Object old = values.put(key, value);
        // A previous value put as a raw byte, int or string gives null here, where the game
        // returns the old tag.
        return old instanceof Tag tag ? tag : null;
    }

    /** putByte */
    public void m_128344_(String key, byte value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** contains(key, type): 99 is any number */
    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        int id = value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof String ? 8
                : value instanceof Tag tag ? tag.m_7060_() : 0;
        // Only byte and int count as numbers for 99 here; the game also accepts ids 2 and 4 to 6.
        return id == type || type == 99 && (id == 1 || id == 3);
    }

    /** getByte */
    public byte m_128445_(String key) {
        return values.get(key) instanceof Number n ? n.byteValue() : 0;
    }

    /** getInt */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** getString */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getList: the list under the key when its elements have the type (or it is empty), else a new empty list */
    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type)
                ? list : new ListTag();
    }

    /** copy */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.m_6426_() : v instanceof ListTag l ? l.m_6426_() : v));
        return copy;
    }

    @Override
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException {
        for (String key : m_128431_()) {
            Tag tag = m_128423_(key);
            out.writeByte(tag.m_7060_());
            out.writeUTF(key);
            tag.m_6434_(out);
        }
        out.writeByte(0);
    }

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return values.isEmpty();
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, LongTag.m_128882_(value));
    }

    /** getLong: 0 when absent */
    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : values.get(key) instanceof LongTag t ? t.m_7046_() : 0L;
    }

    /** getAllKeys */
    public java.util.Set<String> m_128431_() {
        return values.keySet();
    }

    /** get: the tag under the key (a string as a string tag), null when absent */
    public Tag m_128423_(String key) {
        Object value = values.get(key);
        // A byte from putByte or putBoolean gives null here, while the game returns its byte tag.
        return value instanceof String text ? StringTag.m_129297_(text) : value instanceof Integer number ? IntTag.m_128679_(number)
                : value instanceof Long number ? LongTag.m_128882_(number)
                : value instanceof Double number ? DoubleTag.m_128500_(number) : value instanceof Float number
                ? FloatTag.m_128566_(number) : value instanceof Tag tag ? tag : null;
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }
}
