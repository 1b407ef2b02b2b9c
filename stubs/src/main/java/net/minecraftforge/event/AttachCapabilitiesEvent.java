// Stand-in for Forge's net.minecraftforge.event.AttachCapabilitiesEvent, written from this mod's calls.
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T obj;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Class<T> type, T obj) {
        // The type argument is ignored here; Forge passes it on so that listeners are matched by
        // the generic type.
        this.obj = obj;
    }

    public AttachCapabilitiesEvent(T obj) {
        this.obj = obj;
    }

    public T getObject() {
        return obj;
    }

    public void addCapability(ResourceLocation key, ICapabilityProvider cap) {
        if (caps.putIfAbsent(key, cap) != null) throw new IllegalStateException("Duplicate Capability Key: " + key);
    }

    /** The providers attached so far, by key (read only). */
    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() {
        return java.util.Collections.unmodifiableMap(caps);
    }
}
