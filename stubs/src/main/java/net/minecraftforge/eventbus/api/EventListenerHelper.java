// Stand-in for Forge's net.minecraftforge.eventbus.api.EventListenerHelper, written from this mod's calls.
package net.minecraftforge.eventbus.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.eventbus.ListenerList;

public final class EventListenerHelper {
    private static final Map<Class<?>, ListenerList> LISTS = new HashMap<>();

    private EventListenerHelper() {
    }

    /** One list per event class; a subclass's list also holds its superclass's listeners. */
    public static synchronized ListenerList getListenerList(Class<?> eventClass) {
        ListenerList list = LISTS.get(eventClass);
        if (list == null) {
            Class<?> parent = eventClass.getSuperclass();
            list = new ListenerList(eventClass == Event.class || parent == null ? null : getListenerList(parent));
            LISTS.put(eventClass, list);
        }
        return list;
    }
}
