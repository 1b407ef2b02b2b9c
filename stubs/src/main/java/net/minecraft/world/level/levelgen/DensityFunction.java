// Stand-in for Minecraft's net.minecraft.world.level.levelgen.DensityFunction, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    /** compute */
    double m_207386_(FunctionContext context);

    /** fillArray */
    void m_207362_(double[] densities, ContextProvider provider);

    /** minValue */
    double m_207402_();

    /** maxValue */
    double m_207401_();

    /** A noise a function samples; the noise itself is engine work and not held here. */
    record NoiseHolder() {
    }

    /** A block position a function is evaluated at. */
    interface FunctionContext {
        /** blockX: a context that names no position stands at 0. */
        default int m_207115_() {
            // Gives 0 in this stub for blockX, blockZ and blockY alike, while in Minecraft these
            // three are abstract and every context reports its own position.
            return 0;
        }

        /** blockZ */
        default int m_207113_() {
            return 0;
        }

        /** blockY */
        default int m_207114_() {
            return 0;
        }
    }

    /** Hands out the context of each element of a filled array. */
    interface ContextProvider {
        /** forIndex */
        FunctionContext m_207263_(int index);
    }

    /** Maps every node of a function. */
    interface Visitor {
        /** apply */
        DensityFunction m_214017_(DensityFunction function);

        /** visitNoise */
        default NoiseHolder m_213918_(NoiseHolder noise) {
            return noise;
        }
    }

    /** mapAll: a function with no inputs of its own is handed to the visitor as it is. */
    default DensityFunction m_207456_(Visitor visitor) {
        return visitor.m_214017_(this);
    }
}
