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

    private final java.util.Map<String, Integer> ints = new java.util.HashMap<>();

    /** putInt */
    public void m_128405_(String key, int value) {
        ints.put(key, value);
    }

    /** getInt: 0 when absent */
    public int m_128451_(String key) {
        return ints.getOrDefault(key, 0);
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty() && strings.isEmpty() && ints.isEmpty();
    }
}
