package bons.furious.patch.immersiveweathering_c49;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Accessor for an added {@code AtomicLong} seed.
 */
public interface SeedAccess {

    /**
     * Returns the added seed as an AtomicLong, so it can be updated atomically.
     */
    AtomicLong bons$iwC49Seed();
}
