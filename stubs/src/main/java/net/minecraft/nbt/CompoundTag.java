// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

public class CompoundTag {

    private final java.util.Map<String, String> strings = new java.util.HashMap<>();

    /** putString */
    public void m_128359_(String key, String value) {
        strings.put(key, value);
    }

    /** getString: "" when absent */
    public String m_128461_(String key) {
        return strings.getOrDefault(key, "");
    }
}
