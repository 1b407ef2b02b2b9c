// Stand-in for Forge's net.minecraftforge.eventbus.ListenerList, written from this mod's calls.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;

/** The listeners of one event class, per bus and priority; arrays are rebuilt after any registration. */
public class ListenerList {
    private static volatile int version;

    private final ListenerList parent;
    private final Map<Integer, Map<EventPriority, List<IEventListener>>> byBus = new HashMap<>();
    private final Map<Integer, IEventListener[]> arrays = new HashMap<>();
    private int builtAt = -1;

    public ListenerList(ListenerList parent) {
        this.parent = parent;
    }

    public synchronized void register(int busId, EventPriority priority, IEventListener listener) {
        byBus.computeIfAbsent(busId, id -> new EnumMap<>(EventPriority.class))
                .computeIfAbsent(priority, p -> new ArrayList<>()).add(listener);
        version++;
    }

    /** Each priority's marker, then that priority's listeners, the superclass's first; the same array until a change. */
    public synchronized IEventListener[] getListeners(int busId) {
        if (builtAt != version) {
            arrays.clear();
            builtAt = version;
        }
        return arrays.computeIfAbsent(busId, id -> {
            List<IEventListener> all = new ArrayList<>();
            for (EventPriority priority : EventPriority.values()) {
                all.add(priority);
                collect(busId, priority, all);
            }
            return all.toArray(new IEventListener[0]);
        });
    }

    private synchronized void collect(int busId, EventPriority priority, List<IEventListener> into) {
        if (parent != null) parent.collect(busId, priority, into);
        into.addAll(byBus.getOrDefault(busId, Map.of()).getOrDefault(priority, List.of()));
    }
}
