package bons.furious.patch.geckolib;

import agentcraft.pure.AcGeckoPrimitive;

import it.unimi.dsi.fastutil.doubles.Double2DoubleFunction;

/**
 * Evaluates an easing function, using the primitive path for AgentCraft
 * primitives and the boxed path otherwise.
 */
public final class PrimitiveEasing {
    private PrimitiveEasing() {}

    /**
     * Only AcGeckoPrimitive functions take the primitive get path; every other function goes
     * through apply.
     */
    public static double evaluate(Double2DoubleFunction function, double value) {
        if (function instanceof AcGeckoPrimitive) {
            return function.get(value);
        }
        return function.apply(value);
    }
}
