package bons.furious.patch.geckolib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import agentcraft.pure.AcGeckoPrimitive;

import it.unimi.dsi.fastutil.doubles.Double2DoubleFunction;

import org.junit.jupiter.api.Test;

class PrimitiveEasingTest {
    /** Doubles through get; its boxed path answers something else, so the path taken shows. */
    static class Doubling implements Double2DoubleFunction {
        @Override
        public double get(double value) {
            return value * 2;
        }

        @Override
        public Double apply(Double value) {
            return -1.0;
        }
    }

    static final class PrimitiveDoubling extends Doubling implements AcGeckoPrimitive {
    }

    @Test
    void ownPrimitivesTakeGetAndOtherEasingsApply() {
        assertEquals(6.0, PrimitiveEasing.evaluate(new PrimitiveDoubling(), 3.0));
        assertEquals(-1.0, PrimitiveEasing.evaluate(new Doubling(), 3.0));
        assertEquals(6.0, PrimitiveEasing.evaluate(d -> d * 2, 3.0));
    }
}
