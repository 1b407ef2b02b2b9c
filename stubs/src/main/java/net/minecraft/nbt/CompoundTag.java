// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
    /** getBoolean: the stand-in tag holds no values. */
    public boolean m_128471_(String key) {
        return false;
    }

    private final java.util.Map<String, Tag> tags = new java.util.HashMap<>();

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    private final java.util.Map<String, String> strings = new java.util.HashMap<>();

    /** putString */
    public void m_128359_(String key, String value) {
        strings.put(key, value);
    }

    /** getString: "" when absent */
    public String m_128461_(String key) {
        return strings.getOrDefault(key, "");
    }

    /** getAllKeys */
    public java.util.Set<String> m_128431_() {
        java.util.Set<String> keys = new java.util.HashSet<>(tags.keySet());
        keys.addAll(strings.keySet());
        return keys;
    }

    /** get: the tag under the key, null when absent */
    public Tag m_128423_(String key) {
        Tag tag = tags.get(key);
        return tag != null || !strings.containsKey(key) ? tag : StringTag.m_129297_(strings.get(key));
    }

    /** copy */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        copy.tags.putAll(tags);
        copy.strings.putAll(strings);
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
}
