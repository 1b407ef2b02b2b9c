// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag {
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

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key) || strings.containsKey(key);
    }
}
