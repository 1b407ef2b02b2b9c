// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventListener, written from this mod's calls.
package net.minecraftforge.eventbus.api;

public interface IEventListener {
    void invoke(Event event);
}
