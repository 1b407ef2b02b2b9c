// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RuleTest {
    /** test */
    public abstract boolean m_213865_(BlockState state, RandomSource random);
}
