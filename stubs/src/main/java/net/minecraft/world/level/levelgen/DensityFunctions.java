// Stand-in for Minecraft's net.minecraft.world.level.levelgen.DensityFunctions, written from this mod's calls.
package net.minecraft.world.level.levelgen;

public final class DensityFunctions {
    /** The operations of two-argument functions. */
    public interface TwoArgumentSimpleFunction extends DensityFunction {
        enum Type {
            /**
             * Only ADD and MUL here; Minecraft's Type also has MIN and MAX.
             */
            ADD, MUL
        }
    }

    /** Two functions combined element by element. */
    public static final class Ap2 implements TwoArgumentSimpleFunction {
        /** type */
        private final TwoArgumentSimpleFunction.Type f_208397_;
        /** argument1 */
        private final DensityFunction f_208398_;
        /** argument2 */
        private final DensityFunction f_208399_;

        public Ap2(TwoArgumentSimpleFunction.Type type, DensityFunction argument1, DensityFunction argument2) {
            this.f_208397_ = type;
            this.f_208398_ = argument1;
            this.f_208399_ = argument2;
        }

        private double apply(double a, double b) {
            return switch (f_208397_) {
                case ADD -> a + b;
                case MUL -> a * b;
            };
        }

        @Override
        public double m_207386_(FunctionContext context) {
            return apply(f_208398_.m_207386_(context), f_208399_.m_207386_(context));
        }

        /** fillArray: the first argument into the array, the second into a copy, combined in place. */
        @Override
        public void m_207362_(double[] densities, ContextProvider provider) {
            f_208398_.m_207362_(densities, provider);
            double[] second = new double[densities.length];
            f_208399_.m_207362_(second, provider);
            for (int i = 0; i < densities.length; ++i) densities[i] = apply(densities[i], second[i]);
        }

        /** The results of the operation on the bounds of both arguments. */
        private double[] bounds() {
            double a0 = f_208398_.m_207402_(), a1 = f_208398_.m_207401_(), b0 = f_208399_.m_207402_(), b1 = f_208399_.m_207401_();
            return new double[] {apply(a0, b0), apply(a0, b1), apply(a1, b0), apply(a1, b1)};
        }

        @Override
        public double m_207402_() {
            double min = Double.POSITIVE_INFINITY;
            for (double d : bounds()) min = Math.min(min, d);
            return min;
        }

        @Override
        public double m_207401_() {
            double max = Double.NEGATIVE_INFINITY;
            for (double d : bounds()) max = Math.max(max, d);
            return max;
        }
    }

    /** An input multiplied by or added to a constant. */
    public static final class MulOrAdd implements DensityFunction {
        public enum Type {
            MUL, ADD
        }

        /** specificType */
        private final Type f_208746_;
        /** input */
        private final DensityFunction f_208747_;
        /** argument */
        private final double f_208750_;

        public MulOrAdd(Type type, DensityFunction input, double argument) {
            this.f_208746_ = type;
            this.f_208747_ = input;
            this.f_208750_ = argument;
        }

        private double transform(double d) {
            return f_208746_ == Type.MUL ? d * f_208750_ : d + f_208750_;
        }

        @Override
        public double m_207386_(FunctionContext context) {
            return transform(f_208747_.m_207386_(context));
        }

        @Override
        public void m_207362_(double[] densities, ContextProvider provider) {
            f_208747_.m_207362_(densities, provider);
            for (int i = 0; i < densities.length; ++i) densities[i] = transform(densities[i]);
        }

        @Override
        public double m_207402_() {
            double a = transform(f_208747_.m_207402_()), b = transform(f_208747_.m_207401_());
            return Math.min(a, b);
        }

        @Override
        public double m_207401_() {
            double a = transform(f_208747_.m_207402_()), b = transform(f_208747_.m_207401_());
            return Math.max(a, b);
        }
    }

    /** A constant value. */
    public record Constant(double value) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return value;
        }

        @Override
        public void m_207362_(double[] densities, ContextProvider provider) {
            java.util.Arrays.fill(densities, value);
        }

        @Override
        public double m_207402_() {
            return value;
        }

        @Override
        public double m_207401_() {
            return value;
        }
    }

    /** A function taken from the registry through its holder. */
    public record HolderHolder(net.minecraft.core.Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return function.m_203334_().m_207386_(context);
        }

        @Override
        public void m_207362_(double[] densities, ContextProvider provider) {
            function.m_203334_().m_207362_(densities, provider);
        }

        @Override
        public double m_207402_() {
            return function.m_203334_().m_207402_();
        }

        @Override
        public double m_207401_() {
            return function.m_203334_().m_207401_();
        }

        /** mapAll: this holder handed to the visitor; mapping the held function is world generation. */
        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            // Minecraft's HolderHolder instead maps the held function with the visitor and hands
            // the visitor a new direct holder of the result, so here the held function's nodes are
            // never visited.
            return visitor.m_214017_(this);
        }
    }

    /** A noise sampled at (x * xzScale, y * yScale, z * xzScale); sampling is engine work and gives 0 here. */
    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements DensityFunction {
        @Override
        public double m_207386_(FunctionContext context) {
            return 0D;
        }

        @Override
        public void m_207362_(double[] densities, ContextProvider provider) {
            java.util.Arrays.fill(densities, 0D);
        }

        @Override
        public double m_207402_() {
            // Both bounds are 0 in this stub, while Minecraft's Noise bounds are minus and plus
            // the noise's own maximum value.
            return 0D;
        }

        @Override
        public double m_207401_() {
            return 0D;
        }
    }

    /** A function marked for the noise chunk to cache; on its own it is the wrapped function. */
    public record Marker(Type type, DensityFunction wrapped) implements DensityFunction {
        public enum Type {
            /**
             * No Cache2D here, which Minecraft's Marker.Type also has.
             */
            CacheOnce, FlatCache, Interpolated, CacheAllInCell
        }

        @Override
        public double m_207386_(FunctionContext context) {
            return wrapped.m_207386_(context);
        }

        @Override
        public void m_207362_(double[] densities, ContextProvider provider) {
            wrapped.m_207362_(densities, provider);
        }

        @Override
        public double m_207402_() {
            return wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return wrapped.m_207401_();
        }
    }

    /** A marker, or a function made from one by the noise chunk. */
    public interface MarkerOrMarked extends DensityFunction {
        /** mapAll: mapping a tree is world generation, engine work; the function stays as it is. */
        default DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return this;
        }
    }
}
