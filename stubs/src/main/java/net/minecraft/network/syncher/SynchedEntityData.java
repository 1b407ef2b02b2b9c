// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData, written from this mod's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<Integer, Object> items = new HashMap<>();

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        // An id that was never set gives null here, where Minecraft fails instead.
        return (T) items.get(key.m_135015_());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        items.put(key.m_135015_(), value);
    }
}
