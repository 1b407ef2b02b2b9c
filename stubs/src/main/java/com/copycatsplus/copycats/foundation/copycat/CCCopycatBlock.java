// Stand-in for Copycats+'s com.copycatsplus.copycats.foundation.copycat.CCCopycatBlock, written from this mod's calls.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.world.level.block.Block;

public class CCCopycatBlock extends Block {
}
