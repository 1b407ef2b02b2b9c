// Stand-in for Zeta's org.violetmoon.zeta.world.generator.multichunk.ClusterBasedGenerator, written from this mod's calls.
package org.violetmoon.zeta.world.generator.multichunk;

import net.minecraft.core.BlockPos;

public class ClusterBasedGenerator {
    public interface IGenerationContext {
        boolean canPlaceAt(BlockPos pos);
    }
}
