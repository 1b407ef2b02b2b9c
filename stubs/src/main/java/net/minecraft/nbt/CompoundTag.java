// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag {
    /** getBoolean: the stand-in tag holds no values. */
    public boolean m_128471_(String key) {
        return false;
    }

    private final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** getString: "" when the key holds no string */
    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** getInt: 0 when the key holds no number */
    public int m_128451_(String key) {
        return values.get(key) instanceof Integer number ? number : 0;
    }
}
