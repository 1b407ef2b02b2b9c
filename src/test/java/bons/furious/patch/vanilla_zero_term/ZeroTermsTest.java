/*
 * Checks ZeroTerms, which finds an addition node where one operand is an audited, stateless
 * function times a constant zero. plan picks the side that can be left out, fill builds the result
 * from the other operand, and verify counts fills that differ from the full evaluation. Results
 * are compared bit for bit, so signed zeros and NaN must come out exactly as the full node gives
 * them. Values serves bulk fills and fails on per-point evaluation, Provider counts contexts
 * requested, and original() runs the node's own fill as the reference.
 */
package bons.furious.patch.vanilla_zero_term;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions.Ap2;
import net.minecraft.world.level.levelgen.DensityFunctions.Constant;
import net.minecraft.world.level.levelgen.DensityFunctions.Marker;
import net.minecraft.world.level.levelgen.DensityFunctions.MulOrAdd;
import net.minecraft.world.level.levelgen.DensityFunctions.TwoArgumentSimpleFunction.Type;
import net.minecraft.world.level.levelgen.NoiseChunk;
import org.junit.jupiter.api.Test;

class ZeroTermsTest {
    /** Fills the given values, element by element, without asking the provider. */
    record Values(double... values) implements DensityFunction {
        public double m_207386_(FunctionContext context) {
            // Any per-point call fails the test, proving the kept operand is filled in bulk.
            throw new AssertionError("the kept operand is filled, not computed");
        }

        public void m_207362_(double[] densities, ContextProvider provider) {
            System.arraycopy(values, 0, densities, 0, densities.length);
        }

        public double m_207402_() {
            return -10;
        }

        public double m_207401_() {
            return 10;
        }
    }

    /** Counts the contexts handed out. */
    static final class Provider implements DensityFunction.ContextProvider, DensityFunction.FunctionContext {
        int asked;

        public DensityFunction.FunctionContext m_207263_(int index) {
            // Each context request is counted, which shows how many elements had to be evaluated
            // one by one.
            asked++;
            return this;
        }
    }

    /**
     * The -0.0 and NaN entries are the cases where adding a zero term can change bits, for example
     * -0.0 + 0.0 is +0.0.
     */
    static final Values KEPT = new Values(1.5, -0.0, Double.NaN, 0.0, -2.0, -0.0);

    static MulOrAdd zero(DensityFunction input) {
        return new MulOrAdd(MulOrAdd.Type.MUL, input, 0.0);
    }

    static long[] bits(double[] a) {
        // Raw bits distinguish -0.0 from +0.0 and keep NaN comparable, which plain double equality
        // would not.
        return Arrays.stream(a).mapToLong(Double::doubleToRawLongBits).toArray();
    }

    static double[] original(Ap2 node) {
        double[] out = new double[KEPT.values().length];
        node.m_207362_(out, new Provider());
        return out;
    }

    @Test
    void anAdditionOfAZeroTermIsFilledLikeTheOriginalEvaluatingTheTermOnlyWhereItMatters() {
        MulOrAdd term = zero(new Constant(3.0));
        Ap2 node = new Ap2(Type.ADD, KEPT, term);
        assertEquals(ZeroTerms.SECOND, ZeroTerms.plan(node, KEPT, term));

        double[] field = new double[6];
        Provider provider = new Provider();
        // The false flag marks the term as the second operand. KEPT has -0.0 at indices 1 and 5
        // and NaN at 2, and only those three are evaluated per point, giving a count of 3.
        ZeroTerms.fill(field, provider, KEPT, term, false);
        assertArrayEquals(bits(original(node)), bits(field));
        assertEquals(3, provider.asked, "only the -0.0 and NaN elements are recomputed");
    }

    @Test
    void aZeroTermInFirstPlaceIsAddedOnItsOwnSide() {
        MulOrAdd term = zero(new Constant(-3.0)); // -0.0 for every element
        Ap2 node = new Ap2(Type.ADD, term, KEPT);
        assertEquals(ZeroTerms.FIRST, ZeroTerms.plan(node, term, KEPT));
        double[] field = new double[6];
        // The true flag marks the term as the first operand, matching the FIRST plan.
        ZeroTerms.fill(field, new Provider(), KEPT, term, true);
        assertArrayEquals(bits(original(node)), bits(field));
    }

    @Test
    void onlyAnAuditedStatelessFiniteInputTimesAConstantZeroInAnAdditionIsLeftOut() {
        Constant one = new Constant(1.0);
        // A multiplication node is refused even with a zero term, and so is an addition where
        // neither operand is a zero term.
        assertEquals(ZeroTerms.NONE, ZeroTerms.plan(new Ap2(Type.MUL, KEPT, zero(one)), KEPT, zero(one)));
        assertEquals(ZeroTerms.NONE, ZeroTerms.plan(new Ap2(Type.ADD, KEPT, KEPT), KEPT, KEPT));
        // 0.5 is not zero, adding zero is not a multiplication, and infinity times zero is NaN
        // rather than zero.
        MulOrAdd[] refused = {
            new MulOrAdd(MulOrAdd.Type.MUL, one, 0.5),
            new MulOrAdd(MulOrAdd.Type.ADD, one, 0.0),
            zero(new Constant(Double.POSITIVE_INFINITY)),
            zero(KEPT), // not one of Minecraft's own functions
            zero(new Marker(Marker.Type.CacheOnce, one)), // a cache inside the term
        };
        for (MulOrAdd term : refused) {
            assertEquals(ZeroTerms.NONE, ZeroTerms.plan(new Ap2(Type.ADD, KEPT, term), KEPT, term), term.toString());
        }
        // Both operands are zero terms, -0.0 on the left and +0.0 on the right, and the plan still
        // names one side.
        MulOrAdd negativeZero = new MulOrAdd(MulOrAdd.Type.MUL, one, -0.0);
        assertEquals(ZeroTerms.SECOND, ZeroTerms.plan(new Ap2(Type.ADD, negativeZero, zero(one)), negativeZero, zero(one)),
                "both terms zero: the second is left out");
    }

    @Test
    void onlyTheNoiseChunkPositionsAFill() {
        // Only a NoiseChunk counts as positioning a fill; any other provider, and null, do not.
        assertTrue(ZeroTerms.positioning(new NoiseChunk()));
        assertFalse(ZeroTerms.positioning(new Provider()));
        assertFalse(ZeroTerms.positioning(null));
    }

    @Test
    void verifyCountsAFillThatDiffersFromTheShortOne() {
        MulOrAdd term = zero(new Constant(3.0));
        // The field starts as the full evaluation, so the first verify finds nothing to count.
        double[] field = original(new Ap2(Type.ADD, KEPT, term));
        long wrong = ZeroTerms.WRONG.sum();
        ZeroTerms.verify(field, new Provider(), KEPT, term, false);
        assertEquals(wrong, ZeroTerms.WRONG.sum());
        field[1] = -0.0; // the original gives +0.0 here
        ZeroTerms.verify(field, new Provider(), KEPT, term, false);
        assertEquals(wrong + 1, ZeroTerms.WRONG.sum());
    }
}
