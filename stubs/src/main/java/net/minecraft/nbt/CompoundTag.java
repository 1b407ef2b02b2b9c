// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Named values: tags, strings, numbers and flags in one map. */
public class CompoundTag {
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

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** getLong: 0 when absent */
    public long m_128454_(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }

    /** get: the tag under the key, null when the key holds none */
    public Tag m_128423_(String key) {
        return values.get(key) instanceof Tag value ? value : null;
    }
}
