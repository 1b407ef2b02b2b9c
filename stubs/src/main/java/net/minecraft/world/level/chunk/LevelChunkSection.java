// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    /** nonEmptyBlockCount */
    private final short f_62969_;
    /** states */
    private final PalettedContainer<BlockState> f_62972_;

    /** A section of the given states holding that many blocks that are not air. */
    public LevelChunkSection(PalettedContainer<BlockState> states, short nonEmptyBlockCount) {
        this.f_62972_ = states;
        this.f_62969_ = nonEmptyBlockCount;
    }

    /** A section of the given states, its blocks that are not air counted from them. */
    public LevelChunkSection(PalettedContainer<BlockState> states) {
        this(states, nonAir(states));
    }

    private static short nonAir(PalettedContainer<BlockState> states) {
        int[] count = {0};
        states.m_63099_((state, n) -> count[0] += state.m_60795_() ? 0 : n);
        return (short) count[0];
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        return f_62969_ == 0;
    }

    /** getStates */
    public PalettedContainer<BlockState> m_63019_() {
        return f_62972_;
    }

    /** getBlockState */
    public BlockState m_62982_(int x, int y, int z) {
        return f_62972_.m_63087_(x, y, z);
    }
}
