// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.blocks.mossy.Mossable, written from this mod's calls.
package com.ordana.immersive_weathering.blocks.mossy;

import com.ordana.immersive_weathering.util.Weatherable;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public interface Mossable extends Weatherable {
    EnumProperty<Weatherable.WeatheringState> WEATHERABLE = EnumProperty.m_61587_("weathering", Weatherable.WeatheringState.class);

    /** The mossy blocks and the block each turns back into without its moss. */
    Map<Block, Block> UNAFFECTED = new IdentityHashMap<>();

    /** The state without moss, the same state where it has none. */
    static BlockState getUnaffectedMossBlock(BlockState state) {
        Block unaffected = UNAFFECTED.get(state.m_60734_());
        return unaffected == null ? state : unaffected.m_49966_();
    }

    enum MossLevel {
    }
}
