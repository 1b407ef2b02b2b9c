// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus, written from this mod's calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    boolean post(Event event);

    /** addListener: the event type is the consumer's type argument. */
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    /** addListener at normal priority: the event type is the consumer's type argument. */
    default <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }
}
