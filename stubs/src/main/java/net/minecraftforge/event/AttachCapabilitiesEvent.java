// Stand-in for Forge's net.minecraftforge.event.AttachCapabilitiesEvent, written from this mod's calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final T obj;

    public AttachCapabilitiesEvent(Class<T> type, T obj) {
        this.obj = obj;
    }

    public T getObject() {
        return obj;
    }
}
