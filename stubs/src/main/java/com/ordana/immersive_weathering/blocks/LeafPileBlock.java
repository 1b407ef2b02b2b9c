// Stand-in for Immersive Weathering's com.ordana.immersive_weathering.blocks.LeafPileBlock, written from this mod's calls.
package com.ordana.immersive_weathering.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeafPileBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 10);
}
