// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor, written from this mod's calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
    /** isClientSide */
    boolean m_5776_();

    /** setBlock: the stand-in keeps no blocks. */
    default boolean m_7731_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        return false;
    }

    /** removeBlock: the stand-in keeps no blocks. */
    default boolean m_7471_(net.minecraft.core.BlockPos pos, boolean moving) {
        return false;
    }
}
