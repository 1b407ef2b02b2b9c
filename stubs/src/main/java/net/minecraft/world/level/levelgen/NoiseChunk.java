// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseChunk, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class NoiseChunk implements DensityFunction.ContextProvider, DensityFunction.FunctionContext {
    /** forIndex: hands itself out as the element's context. */
    @Override
    public DensityFunction.FunctionContext m_207263_(int index) {
        // Ignores index; Minecraft's first moves to that element.
        return this;
    }
}
