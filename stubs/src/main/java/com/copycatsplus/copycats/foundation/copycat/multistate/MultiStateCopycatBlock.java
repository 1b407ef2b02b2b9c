// Stand-in for Copycats+'s com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock, written from this mod's calls.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import net.minecraft.world.level.block.Block;

public class MultiStateCopycatBlock extends Block {
}
