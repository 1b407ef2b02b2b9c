// Stand-in for Minecraft's net.minecraft.world.CompoundContainer, written from this mod's calls.
package net.minecraft.world;

/** The mod only reads the two halves, by reflection; the stand-in holds them and nothing else. */
public class CompoundContainer {
    /** container1 */
    private final Container f_18910_;
    /** container2 */
    private final Container f_18911_;

    /**
     * Not itself a Container, unlike the game's.
     */
    public CompoundContainer(Container first, Container second) {
        this.f_18910_ = first;
        this.f_18911_ = second;
    }
}
