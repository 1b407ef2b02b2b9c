// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty, written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    /** create */
    public static BooleanProperty m_61465_(String name) {
        // The name is ignored here; Minecraft keeps it.
        return new BooleanProperty();
    }
}
