// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from this mod's calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, String> strings = new HashMap<>();

    /** isEmpty */
    public boolean m_128456_() {
        return strings.isEmpty();
    }

    /** putString */
    public void m_128359_(String key, String value) {
        strings.put(key, value);
    }
}
