// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseChunk, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class NoiseChunk implements DensityFunction.ContextProvider, DensityFunction.FunctionContext {
    /** The element a fill is at. */
    protected int index;

    /** forIndex: moves to the element and hands itself out as its context. */
    @Override
    public DensityFunction.FunctionContext m_207263_(int index) {
        this.index = index;
        return this;
    }
}
