/*
 * Wraps the operation that opens an iterator over the set of leash holders. The enabled flag is
 * read once from a system property and stays on unless that property reads "false" in any case.
 * While it is on, an empty set gets Collections.emptyIterator, and a non-empty set always goes to
 * the wrapped operation.
 */
package bons.furious.patch.crittersandcompanions_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands the silk leash render pass a shared empty iterator when no entity is leashed, instead of
 * opening an iterator over the empty set.
 */
public final class LeashSkip {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.crittersandcompanionsLeashRenderEmptySkip", "true"));

    private static volatile boolean announced;

    private LeashSkip() {
    }

    public static Iterator<?> iterator(Set<?> holders, Operation<Iterator<?>> original) {
        // The holders set must be non-null here, since isEmpty is called on it before the original
        // operation sees it.
        if (enabled && holders.isEmpty()) {
            if (!announced) {
                announce();
            }

            return Collections.emptyIterator();
        }

        return original.call(holders);
    }

    /**
     * The volatile flag is checked again under the lock, so the log line is written once even when
     * several threads arrive together.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }

        announced = true;
        LOGGER.info("Bons and Furious: crittersandcompanions_leash_render_empty_skip: the silk leash render pass no longer opens an iterator for entities nobody leashes");
    }
}
