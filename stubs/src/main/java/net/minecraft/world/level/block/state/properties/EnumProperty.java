// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty, written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    /** create(name, class) */
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        // The name and class are ignored; Minecraft keeps both.
        return new EnumProperty<>();
    }
}
