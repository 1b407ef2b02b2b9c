// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventExceptionHandler, written from this mod's calls.
package net.minecraftforge.eventbus.api;

public interface IEventExceptionHandler {
    void handleException(IEventBus bus, Event event, IEventListener[] listeners, int index, Throwable throwable);
}
