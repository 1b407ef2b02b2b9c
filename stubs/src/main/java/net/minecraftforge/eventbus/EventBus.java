// Stand-in for Forge's net.minecraftforge.eventbus.EventBus, written from this mod's calls.
// A small working bus: listeners sit in each event class's ListenerList under this bus's id.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventListenerHelper;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IEventExceptionHandler;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final int busID = IDS.getAndIncrement();
    private final boolean checkTypesOnDispatch = false;
    private final boolean trackPhases = true;
    private final Class<?> baseType = Event.class;
    /**
     * Does nothing here, while Forge's default handler logs the failure with the listener list;
     * post rethrows either way.
     */
    private final IEventExceptionHandler exceptionHandler = (bus, event, listeners, index, throwable) -> { };
    private final IEventListenerFactory factory = new ClassLoaderFactory();
    /**
     * Nothing here sets it, so post always dispatches; Forge has shutdown and start methods that
     * set and clear it.
     */
    private boolean shutdown;

    /** Binds the {@code @SubscribeEvent} methods: static ones of a class, instance ones of an object. */
    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        // Reads only methods declared on the class itself, of any access; Forge uses public
        // methods, inherited ones included.
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalArgumentException("not a listener: " + method);
            try {
                add(subscribe.priority(), method.getParameterTypes()[0], new ASMEventHandler(factory, target, method, subscribe));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not callable: " + method, e);
            }
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, eventType, event -> {
            if (!event.isCanceled() || receiveCanceled) consumer.accept(eventType.cast(event));
        });
    }

    private void add(EventPriority priority, Class<?> type, IEventListener listener) {
        EventListenerHelper.getListenerList(type).register(busID, priority, listener);
    }

    /** Calls the event's listeners on this bus in order; true when canceled. */
    @Override
    public boolean post(Event event) {
        if (shutdown) return false;
        IEventListener[] listeners = event.getListenerList().getListeners(busID);
        int index = 0;
        try {
            for (; index < listeners.length; index++) {
                if (trackPhases || listeners[index].getClass() != EventPriority.class) listeners[index].invoke(event);
            }
        } catch (RuntimeException | Error failure) {
            exceptionHandler.handleException(this, event, listeners, index, failure);
            throw failure;
        }
        return event.isCanceled();
    }

    /**
     * Forge reads the event type from the consumer's type argument; a lambda keeps none at run time, so the stand-in
     * hands the listener every event and takes an event its cast refuses as one of another type.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        @SuppressWarnings("unchecked")
        Consumer<Event> typed = (Consumer<Event>) (Consumer<?>) consumer;
        add(priority, Event.class, event -> {
            if (event.isCanceled()) return;
            try {
                typed.accept(event);
            } catch (ClassCastException otherType) {
                // Thrown by the lambda's own cast (its frame is hidden, so this one is on top), not by the listener.
                if (otherType.getStackTrace().length == 0 || !otherType.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) throw otherType;
            }
        });
    }
}
