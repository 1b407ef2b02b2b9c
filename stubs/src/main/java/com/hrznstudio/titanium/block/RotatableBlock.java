// Stand-in for Titanium's com.hrznstudio.titanium.block.RotatableBlock, written from this mod's calls.
package com.hrznstudio.titanium.block;

import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class RotatableBlock {
    public static final DirectionProperty FACING_ALL = new DirectionProperty();
    public static final DirectionProperty FACING_HORIZONTAL = new DirectionProperty();
}
