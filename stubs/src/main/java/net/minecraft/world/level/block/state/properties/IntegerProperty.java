// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty, written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    /** create(name, min, max) */
    public static IntegerProperty m_61631_(String name, int min, int max) {
        // The name and bounds are ignored; Minecraft keeps both.
        return new IntegerProperty();
    }
}
