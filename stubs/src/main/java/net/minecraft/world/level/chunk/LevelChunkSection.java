// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;

    public LevelChunkSection(PalettedContainer<BlockState> states) {
        this.states = states;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        boolean[] air = {true};
        states.m_63099_((state, count) -> air[0] &= state.m_60795_());
        return air[0];
    }

    /** getStates */
    public PalettedContainer<BlockState> m_63019_() {
        return states;
    }

    /** getBlockState */
    public BlockState m_62982_(int x, int y, int z) {
        return states.m_63087_(x, y, z);
    }
}
