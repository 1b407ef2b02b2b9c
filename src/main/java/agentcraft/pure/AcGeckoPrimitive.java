package agentcraft.pure;

import it.unimi.dsi.fastutil.doubles.Double2DoubleFunction;

/**
 * An easing function of this mod whose {@link #get(double)} is the easing itself, unboxed. GeckoLib's own easings go
 * through {@code apply}; {@link bons.furious.patch.geckolib.PrimitiveEasing} takes the primitive path for these.
 */
public interface AcGeckoPrimitive extends Double2DoubleFunction {
}
