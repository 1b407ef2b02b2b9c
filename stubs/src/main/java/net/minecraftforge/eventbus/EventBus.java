// Stand-in for Forge's net.minecraftforge.eventbus.EventBus, written from this mod's calls.
// A small working bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Binds the {@code @SubscribeEvent} methods: static ones of a class, instance ones of an object. */
    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalArgumentException("not a listener: " + method);
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(subscribe.priority(), subscribe.receiveCanceled(), method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCanceled, eventType, untyped(consumer));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> untyped(Consumer<T> consumer) {
        return (Consumer<Event>) (Consumer<?>) consumer;
    }

    private void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {
        listeners.add(new Listener(priority, receiveCanceled, type, consumer));
    }

    /** Calls the listeners of the event's type by priority, skipping a canceled event for those that do not receive it; true when canceled. */
    @Override
    public boolean post(Event event) {
        List<Listener> order = new ArrayList<>(listeners);
        order.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : order) {
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            if (listener.type().isInstance(event)) listener.consumer().accept(event);
        }
        return event.isCanceled();
    }

    /**
     * Forge reads the event type from the consumer's type argument; a lambda keeps none at run time, so the stand-in
     * hands the listener every event and takes an event its cast refuses as one of another type.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Consumer<Event> typed = untyped(consumer);
        add(priority, false, Event.class, event -> {
            try {
                typed.accept(event);
            } catch (ClassCastException otherType) {
                // Thrown by the lambda's own cast (its frame is hidden, so this one is on top), not by the listener.
                if (otherType.getStackTrace().length == 0 || !otherType.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) throw otherType;
            }
        });
    }
}
