// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag {
    /** getBoolean: the stand-in tag holds no values. */
    public boolean m_128471_(String key) {
        return false;
    }

    private final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** getString: "" when absent */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** getLong: 0 when absent */
    public long m_128454_(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }
}
