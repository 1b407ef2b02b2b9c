// Stand-in for Forge's net.minecraftforge.eventbus.api.EventPriority, written from this mod's calls.
package net.minecraftforge.eventbus.api;

/** Also the phase marker that stands before each priority's listeners in a listener array. */
public enum EventPriority implements IEventListener {
    /**
     * Three values; Forge also has HIGH and LOW.
     */
    HIGHEST, NORMAL, LOWEST;

    /** A marker does nothing when the bus calls it. */
    @Override
    public void invoke(Event event) {
    }
}
