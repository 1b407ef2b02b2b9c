// Stand-in for Minecraft's net.minecraft.world.level.block.MultifaceBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = new EnumMap<>(Direction.class);

    static {
        for (Direction direction : Direction.values()) FACES.put(direction, BooleanProperty.m_61465_(direction.name().toLowerCase()));
    }

    /** getFaceProperty */
    public static BooleanProperty m_153933_(Direction direction) {
        return FACES.get(direction);
    }

    /** hasFace: the state has the direction's face property and it is set. */
    public static boolean m_153900_(BlockState state, Direction direction) {
        BooleanProperty face = m_153933_(direction);
        return state.m_61138_(face) && state.m_61143_(face);
    }
}
