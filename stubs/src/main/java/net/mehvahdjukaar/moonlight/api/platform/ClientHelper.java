// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.platform.ClientHelper, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientHelper {
    public interface BlockColorEvent {
        int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex);
    }
}
