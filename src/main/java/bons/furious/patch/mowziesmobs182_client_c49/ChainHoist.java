package bons.furious.patch.mowziesmobs182_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

/**
 * Lets a Mowzie's Mobs chain work its render matrix out once and hand out copies of it
 * on later calls that share the same cache.
 */
public final class ChainHoist {
    public static final String KEY = "mowziesmobs_chain_rotation_hoist";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsChainRotationHoist", "true"));

    private static volatile boolean announced;

    private ChainHoist() {}

    /**
     * On a cache miss the original is called and a copy of its result is stored; on a hit
     * the original is skipped and a fresh copy of the stored matrix is returned, so callers
     * never share the cached instance.
     */
    public static Matrix4f renderMatrix(Object self, Operation<Matrix4f> original, LocalRef<Matrix4f> cache) {
        // When disabled, every call runs the original and the cache is neither read nor written.
        if (!enabled) return original.call(self);
        Matrix4f cached = cache.get();
        if (cached == null) {
            Matrix4f matrix = original.call(self);
            // A copy is stored, so a caller that mutates the returned matrix cannot change what
            // later hits receive.
            cache.set(new Matrix4f(matrix));
            return matrix;
        }
        // This is logged only on a hit, the first time a cached matrix is actually reused.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Mowzie's Mobs chains work their render matrix out once per update)", KEY);
        }
        // Each hit gets its own copy, so callers may mutate the result freely.
        return new Matrix4f(cached);
    }
}
